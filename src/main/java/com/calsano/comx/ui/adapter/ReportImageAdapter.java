/*
 * Binds a list of image paths to grid cells. A path is loaded into the cell's ImageView through
 * the shared image engine. A null or empty entry becomes the add slot, whose tap reports its
 * position to the listener.
 */
package com.calsano.comx.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsano.comx.cmx.R;
import com.taldalix.vibejot.common.util.ImageEngineProvider;

import java.util.List;

/**
 * The picked images as a grid. An empty entry is the add slot, the only cell that can be tapped.
 */
public class ReportImageAdapter extends RecyclerView.Adapter<ReportImageAdapter.ImageHolder> {

    private final Context context;
    /**
     * Held as given, not copied; the caller changes it and then notifies the adapter.
     */
    private List<String> imageList;
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ReportImageAdapter(Context context) {
        this.context = context;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.jpmx_item_report_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        String path = imageList.get(position);
        if (TextUtils.isEmpty(path)) {
            // Cells are recycled, so an image left from an earlier path is cleared here, and the
            // other branch removes the tap listener.
            holder.ivImage.setImageDrawable(null);
            holder.tvAdd.setVisibility(View.VISIBLE);
            holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, since inserts or removals shift positions after binding.
                    // NO_POSITION means the cell is no longer bound, so the tap is ignored.
                    int index = holder.getBindingAdapterPosition();
                    if (clickListener != null && index != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(index);
                    }
                }
            });
        } else {
            holder.tvAdd.setVisibility(View.GONE);
            holder.tvAdd.setOnClickListener(null);
            ImageEngineProvider.getEngine().loadGridImage(context, path, holder.ivImage);
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives zero cells, so onBindViewHolder never reads a null list.
        return imageList == null ? 0 : imageList.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvAdd;

        ImageHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_report_image);
            tvAdd = itemView.findViewById(R.id.tv_report_add);
        }
    }
}
