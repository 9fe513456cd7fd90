/*
 * Builds and submits a content report for the item described by the ReportParams passed in the
 * launch Intent. onCreate wires up the type grid, the image grid and the submit button, then
 * fetches the report types from the server. Tapping the image grid asks for the storage or
 * media-image permission that fits the device and target SDK; checkImage then opens the picture
 * selector. Picked images are copied into the app sandbox on Android 10 and later, compressed, and
 * appended to the image adapter's list, and the picker is limited to the slots left out of four.
 * report checks the form and sends everything in one request, and the isReporting flag blocks a
 * second submission while one is pending.
 */
package com.calsano.comx.ui.act;

import compressor.ImageCompressBuilder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalix.vibejot.common.util.ImageEngineProvider;
import com.taldalix.vibejot.core.util.ConfigValueReader;
import com.taldalix.vibejot.core.util.ResultSubscriber;
import com.calsano.comx.bean.ReportParams;
import com.calsano.comx.bean.ReportType;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.cmx.R;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.permissionutil.MobXPermissionUtils;
import com.calsano.comx.ui.adapter.ReportImageAdapter;
import com.calsano.comx.ui.adapter.ReportTypeAdapter;
import com.calsano.comx.ui.dialog.MobXLoadingDialog;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;

import com.luck.picture.lib.basic.PictureContentResolver;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;

import com.luck.picture.lib.engine.UriToFileTransformEngine;

import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.utils.DoubleUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;

import compression.CompressListener;
import compression.FileItem;
import compression.UriFileItem;

public class ReportActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the "reportParams" extra; report reads the module code, resource
     * fields, custom parameters and the optional resource file path from it.
     */
    private ReportParams mReportParams;

    private RecyclerView rvType;
    private RecyclerView rvImages;

    private EditText etContent, etPhone;

    private ReportTypeAdapter reportTypeAdapter;
    private ReportImageAdapter reportImageAdapter;

    /**
     * True from the moment a report request is sent until its onNext or onError runs; report
     * returns early while it is set.
     */
    private boolean isReporting = false;

    /**
     * Shown with a "submitting" message while the report request runs, and dismissed in both of
     * its callbacks.
     */
    MobXLoadingDialog thoneLoadingDialog;

    /**
     * Launch helper; the params travel under the "reportParams" key that onCreate reads back with
     * getSerializableExtra, so both places must keep the same key.
     */
    public static void startActivity(Context context, ReportParams reportParams) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("reportParams", reportParams);
        context.startActivity(intent);
    }


    /**
     * description ：初始化状态栏
     */
    public void initStatusBar() {
        // Clearing the translucent flag and letting the window draw its own bar background makes
        // the transparent colour take effect; the layout extends under the status bar, and the
        // light-bar flag asks for dark status icons.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jpmx_activity_report_view);

        mReportParams = (ReportParams) getIntent().getSerializableExtra("reportParams");

        thoneLoadingDialog=new MobXLoadingDialog(this);

        initStatusBar();

        rvType = findViewById(R.id.rv_type);
        rvImages = findViewById(R.id.rv_images);
        etContent = findViewById(R.id.et_content);
        etPhone = findViewById(R.id.et_phone);

        findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        reportTypeAdapter = new ReportTypeAdapter(this);
        // Report types are shown three per row.
        rvType.setLayoutManager(new GridLayoutManager(this, 3));
        rvType.setNestedScrollingEnabled(false);
        rvType.setAdapter(reportTypeAdapter);
        reportTypeAdapter.setClickListener(new ReportTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // Single choice: the tapped position becomes the adapter's checkIndex, which
                // report later uses to pick the type id, and the whole list is redrawn so the
                // previous mark clears.
                reportTypeAdapter.checkIndex = index;
                reportTypeAdapter.notifyDataSetChanged();
            }
        });

        // The image list starts with one empty string. Empty entries are never counted as images
        // by checkImage or sent by report, and onSuccess keeps one at the end while the list has
        // fewer than four entries.
        List<String> images = new ArrayList<>();
        images.add("");

        reportImageAdapter = new ReportImageAdapter(this);
        // Four columns, matching the four-image limit used in checkImage.
        rvImages.setLayoutManager(new GridLayoutManager(this, 4));
        rvImages.setAdapter(reportImageAdapter);
        reportImageAdapter.setImageList(images);
        reportImageAdapter.setClickListener(new ReportImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // The Android 13 media-permission path is taken only when the device runs API 33
                // or higher and the app also targets it. If the package lookup fails, the target
                // counts as 0 and the older storage permissions are used. Example: a device on API
                // 34 with target 31 goes to openAlbum.
                int targetVersion;

                try {
                    targetVersion=getPackageManager().getApplicationInfo(getPackageName(), 0).targetSdkVersion;

                    Log.d("reportData", "onItemClick: "+targetVersion);
                }catch (PackageManager.NameNotFoundException nameNotFoundException){
                    targetVersion=0;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU&&targetVersion>=Build.VERSION_CODES.TIRAMISU) {
                    openAlbumAndroid13();
                } else {
                    openAlbum();
                }
            }
        });

        // The type grid stays empty until this response arrives, and report refuses to submit
        // while no types are loaded.
        getReportType();

        findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report();
            }
        });
    }

    /**
     * Loads the report categories off the main thread and delivers the result on it; only a
     * response code of 0 fills the type adapter, and any other code or an error leaves it
     * unchanged.
     */
    private void getReportType() {
        BaseFactory.getInstance().getReportType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<ResultBean<List<ReportType>>>() {
                    @Override
                    public void onNext(ResultBean<List<ReportType>> reportTypeResultBean) {
                        if (reportTypeResultBean.getCode() == 0) {
                            reportTypeAdapter.setReportTypes(reportTypeResultBean.getData());
                            reportTypeAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Pre-Android-13 path: either storage permission already granted is enough to open the picker.
     * Otherwise both are requested with a rationale text, and the picker opens only when the
     * callback passes true. Any exception here falls back to the media-image permission path.
     */
    private void openAlbum(){
        try {
            if (MobXPermissionUtils.isGranted(ReportActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    MobXPermissionUtils.isGranted(ReportActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                checkImage();
            } else {
                String[] strings =
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE};

                Log.d("reportData", "openAlbum: request permission ");
                MobXPermissionUtils.requestPermission(ReportActivity.this, getSupportFragmentManager(),
                        "用于访问您本地设备上的媒体文件内容，对您的媒体文件内容（照片、视频等）进行排列展示，供您选择后进行举报图片上传",
                        strings, new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean allGranted) {
                                Log.d("reportData", "allGranted: " + allGranted);
                                if (allGranted) {
                                    checkImage();
                                }
                                // Returning null satisfies the Kotlin Function1<Boolean, Unit>
                                // signature from Java.
                                return null;
                            }
                        });
            }
        } catch (Exception e) {
            openAlbumAndroid13();
        }
    }

    /**
     * Android 13 path: READ_MEDIA_IMAGES is requested only if it is not yet granted, and
     * checkImage runs on a true result; with the permission already present, the picker opens
     * directly.
     */
    private void openAlbumAndroid13() {
        if (!MobXPermissionUtils.isGranted(ReportActivity.this,
                Manifest.permission.READ_MEDIA_IMAGES)){
            MobXPermissionUtils.requestPermission(ReportActivity.this, getSupportFragmentManager(),
                    "用于访问您本地设备上的媒体文件内容，对您的媒体文件内容（照片、视频等）进行排列展示，供您选择后进行举报图片上传",
                    Manifest.permission.READ_MEDIA_IMAGES,
                    new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean allGranted) {
                            Log.d("reportData", "allGranted: " + allGranted);
                            if (allGranted) {
                                checkImage();
                            }
                            return null;
                        }
                    });
        }else {
            checkImage();
        }
    }

    /**
     * Configures and launches the picture selector for images only, with the camera entry hidden
     * and the selection limited to the slots left, then sends the picked files through copy and
     * compression.
     */
    private void checkImage() {

        List<String> images = reportImageAdapter.getImageList();

        // The limit defaults to 4 and is reduced by every non-empty path already in the list; for
        // example, [p1, p2, ""] counts 2, so at most 2 more can be picked.
        int maxSelectNum = 4;

        if (images != null) {
            int alreadyImage = 0;
            for (String imagePath : reportImageAdapter.getImageList()) {
                if (!TextUtils.isEmpty(imagePath)) {
                    alreadyImage++;
                }
            }
            maxSelectNum = 4 - alreadyImage;
        }

        SoftReference<Activity> activitySoftReference = new SoftReference<>(this);

        SoftReference<Fragment> fragmentSoftReference = new SoftReference<>(null);

        SelectorConfig config = new SelectorConfig();
        // The config is queued with SelectorProviders before its fields are set; the same object
        // is changed afterwards, so the settings below still reach the queued entry.
        SelectorProviders.getInstance().addSelectorConfigQueue(config);

        config.chooseMode = SelectMimeType.TYPE_IMAGE;
        config.maxVideoSelectNum = config.maxVideoSelectNum;
        config.isDisplayCamera = false;
        // One pick in single-selection mode, otherwise the remaining slot count computed above.
        config.maxSelectNum = config.selectionMode == SelectModeConfig.SINGLE
                ? 1 : maxSelectNum;
        // The image engine comes from ImageEngineProvider; a null engine makes the launch below
        // throw.
        config.imageEngine = ImageEngineProvider.getEngine();

        UriToFileTransformEngine uriToFileTransformer = new UriToFileTransformEngine() {
            @Override
            public void onUriToFileAsyncTransform(Context context, String srcPath, String mimeType, OnKeyValueResultCallbackListener call) {
                // path stays null for http sources, or when the copy fails or throws. The picker
                // is then told null.
                String path = null;
                try {
                    // Save the converted file object to the specified path
                    if (!PictureMimeType.isHasHttp(srcPath)) {
                        // The copy target is a new path from PictureFileUtils.createFilePath for
                        // the source's MIME type; content URIs are read through
                        // PictureContentResolver, and plain paths through a FileInputStream.
                        String targetPath = PictureFileUtils.createFilePath(context, mimeType, "");
                        boolean isCopy;
                        if (PictureMimeType.isContent(srcPath)) {
                            isCopy = PictureFileUtils.writeFileFromIS(PictureContentResolver.openInputStream(context, Uri.parse(srcPath)), new FileOutputStream(targetPath));
                        } else {
                            isCopy = PictureFileUtils.writeFileFromIS(new FileInputStream(srcPath), new FileOutputStream(targetPath));
                        }
                        // targetPath is reported only when writeFileFromIS says the copy
                        // succeeded.
                        if (isCopy) {
                            path = targetPath;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The picker stores path as the media entry's sandbox path (once per source).
                call.onCallback(srcPath, path);
            }
        };

        // The copying engine is switched on only from Android 10 (Q) on, where picked items are
        // content URIs.
        if (SdkVersionUtils.isQ()) {
            config.uriToFileTransformEngine = uriToFileTransformer;
            config.isSandboxFileEngine = true;
        } else {
            config.isSandboxFileEngine = false;
        }

        OnResultCallbackListener<LocalMedia> resultListener = new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {

                if (result != null) {
                    // Each picked item adds its available path to the compression input.
                    ArrayList<Object> inFiles = new ArrayList<>();
                    for (LocalMedia localMedia : result) {
                        inFiles.add(localMedia.getAvailablePath());
                        Log.d("forResult", "onResult: " + localMedia.getAvailablePath());
                    }

                    ImageCompressBuilder builder = new ImageCompressBuilder();

                    builder.context = ReportActivity.this;

                    ArrayList results=new ArrayList<>();
                    builder.fileList=results;

                    // String paths and File objects both become FileItem entries, with different
                    // first arguments, and Uris become UriFileItem bound to the builder; all of
                    // them land in the list that builder.fileList refers to. A null path matches
                    // no instanceof check and throws IllegalArgumentException.
                    for (Object data : inFiles) {
                        if (data instanceof String) {
                            String path = (String) data;
                            results.add(new FileItem(1, path));
                        } else if (data instanceof File) {
                            File file = (File) data;
                            builder.fileList.add(new FileItem(0, file));
                        } else if (data instanceof Uri) {
                            Uri uri = (Uri) data;
                            results.add(new UriFileItem(builder, uri));
                        } else {
                            throw new IllegalArgumentException("Incoming data type exception, it must be String, File, Uri or Bitmap");
                        }
                    }

                    // The start and error callbacks do nothing, so a failed compression leaves the
                    // image list as it was.
                    builder.compressListener = new CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onSuccess(File file) {

                            // Each compressed file replaces the trailing placeholder, and a new
                            // placeholder is added only when the list then holds fewer than four
                            // entries: [""] becomes [p1, ""], and [p1, p2, p3, ""] becomes [p1,
                            // p2, p3, p4] with no slot left.
                            List<String> imagePaths = reportImageAdapter.getImageList();

                            //先移除最后一个
                            imagePaths.remove(imagePaths.size() - 1);

                            imagePaths.add(file.getAbsolutePath());
                            if (imagePaths.size() < 4) {
                                imagePaths.add("");
                            }
                            // The list is set back on the adapter and the whole grid is redrawn.
                            reportImageAdapter.setImageList(imagePaths);
                            reportImageAdapter.notifyDataSetChanged();
                        }
                    };
                    // Starts compression for all collected items; results arrive through
                    // compressListener.
                    builder.launch();

                }
            }


            @Override
            public void onCancel() {
                // 取消
            }
        };

        // The picker is not started for a tap that follows the last one too quickly; this method
        // then returns after registering the config.
        if (!DoubleUtils.isFastDoubleClick()) {
            // The activity comes from the soft reference taken above; a null referent throws
            // rather than launching without a host.
            Activity activity = activitySoftReference.get();
            if (activity == null) {
                throw new NullPointerException("Activity cannot be null");
            }
            // Results come back through resultListener instead of an activity result.
            config.isResultListenerBack = true;
            config.onResultCallListener = resultListener;
            // chooseMode is 1 here, so a missing image engine always throws.
            if (config.imageEngine == null && config.chooseMode != SelectMimeType.TYPE_AUDIO) {
                throw new NullPointerException("imageEngine is null,Please implement ImageEngine");
            }
            Intent intent = new Intent(activity, PictureSelectorSupporterActivity.class);
            activity.startActivity(intent);
            // The enter animation comes from the config's selector style; the current screen exits
            // with the ps fade-in animation.
            activity.overridePendingTransition(config.selectorStyle.getWindowAnimationStyle().activityEnterAnimation, R.anim.ps_anim_fade_in);
        }
    }

    /**
     * Checks the form and submits the report. Checks run in order: types loaded, then a non-empty
     * trimmed description; the optional phone is encoded with ConfigValueReader.encode only when
     * given. Each failing check shows a toast and returns.
     */
    private void report() {

        if (reportTypeAdapter.getReportTypes() == null || reportTypeAdapter.getReportTypes().size() == 0) {
            Toast.makeText(this, "请选择举报类型", Toast.LENGTH_SHORT).show();
            return;
        }

        // The type comes from the index last tapped in the type grid.
        ReportType reportType = reportTypeAdapter.getReportTypes().get(reportTypeAdapter.checkIndex);

        String reportContent = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(reportContent)) {
            Toast.makeText(this, "举报描述不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneNumber = etPhone.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = ConfigValueReader.encode(phoneNumber);
        }

        // Every non-empty image path becomes a File; placeholders are skipped, so the list can be
        // empty.
        ArrayList<File> imageFiles = new ArrayList<>();

        if (reportImageAdapter.getImageList() != null) {
            for (String imagePath : reportImageAdapter.getImageList()) {
                if (!TextUtils.isEmpty(imagePath)) {
                    imageFiles.add(new File(imagePath));
                }
            }
        }

        // The resource file is sent only when ReportParams carries a non-empty path; otherwise it
        // is null.
        File resFile = null;

        if (!TextUtils.isEmpty(mReportParams.getResPath())) {
            resFile = new File(mReportParams.getResPath());
        }

        // The duplicate-submit guard runs after the checks, so a tap while a request is pending
        // still shows check toasts but sends nothing.
        if (isReporting) {
            return;
        }

        isReporting = true;

        thoneLoadingDialog.show("提交中");

        // All fields go in one request, run on the IO scheduler and observed on the main thread.
        BaseFactory.getInstance().contentReport(
                reportType.getId(),
                mReportParams.getModuleCode(), mReportParams.getResId(), mReportParams.getResType(),
                mReportParams.getResUrl(), mReportParams.getResContent(), resFile,
                reportContent, phoneNumber, mReportParams.getCustomParameters(), imageFiles)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<ResultBean>() {
                    @Override
                    public void onNext(ResultBean resultBean) {
                        thoneLoadingDialog.dismiss();
                        isReporting = false;
                        // Only code 0 closes the screen, with the success toast. Any other code shows
                        // the server's message, and like an error keeps the screen open so the user
                        // can submit again.
                        if (resultBean.getCode() == 0) {
                            Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ReportActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the dialog is dismissed and the guard reset with no message,
                        // which leaves the form open for a retry.
                        thoneLoadingDialog.dismiss();
                        isReporting = false;
                    }
                });
    }
}
