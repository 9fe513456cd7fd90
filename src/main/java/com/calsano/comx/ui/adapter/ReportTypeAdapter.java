/*
 * Binds each ReportType's name to a chip, marks the chip at checkIndex as selected and reports
 * taps with the chip's current position.
 */
package com.calsano.comx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsano.comx.bean.ReportType;
import com.calsano.comx.cmx.R;

import java.util.List;

/**
 * The report types as a grid of chips; the one at checkIndex is shown selected.
 */
public class ReportTypeAdapter extends RecyclerView.Adapter<ReportTypeAdapter.TypeHolder> {

    private final Context context;
    private List<ReportType> reportTypes;
    private OnItemClickListener clickListener;

    /**
     * The chosen type; the first one until the user taps another.
     */
    public int checkIndex = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    public ReportTypeAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Kept as given; the caller notifies the adapter after setting it.
     */
    public void setReportTypes(List<ReportType> reportTypes) {
        this.reportTypes = reportTypes;
    }

    public List<ReportType> getReportTypes() {
        return reportTypes;
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(context).inflate(R.layout.jpmx_item_report_type, parent, false));
    }

    @Override
    public void onBindViewHolder(final TypeHolder holder, int position) {
        holder.tvType.setText(reportTypes.get(position).getName());
        // A tap does not move checkIndex here. The listener has to set it and refresh the chips
        // before the selection changes. With checkIndex 0 and a tap on the third chip, the
        // listener gets index 2, and the first chip stays selected until that refresh.
        holder.tvType.setSelected(position == checkIndex);
        holder.tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken when tapped, not when bound, so shifted positions still map to the right
                // type; taps at NO_POSITION are ignored.
                int index = holder.getBindingAdapterPosition();
                if (clickListener != null && index != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(view, index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero chips until types are set, so binding never reads a null list.
        return reportTypes == null ? 0 : reportTypes.size();
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        final TextView tvType;

        TypeHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_report_type);
        }
    }
}
