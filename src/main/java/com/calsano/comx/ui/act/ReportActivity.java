package com.calsano.comx.ui.act;

import builder.ImageCompressBuilder;

import core.UnitResult;

import callback.ResultCallback;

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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalix.vibejot.common.util.ImageEngineProvider;
import com.taldalix.vibejot.core.util.ConfigValueReader;
import com.taldalix.vibejot.common.util.ResultSubscriber;
import com.calsano.comx.bean.ReportParams;
import com.calsano.comx.bean.ReportType;
import com.calsano.comx.bean.ResultBean;
import com.calsano.comx.cmx.AppResource;
import com.calsano.comx.net.factory.BaseFactory;
import com.calsano.comx.permissionutil.MobXPermissionUtils;
import com.calsano.comx.ui.adapter.ReportImageAdapter;
import com.calsano.comx.ui.adapter.ReportTypeAdapter;
import com.calsano.comx.ui.dialog.MobXLoadingDialog;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;

import transform.ImageEncoder;
import transform.TransformConfig;
import transform.TransformRequest;

import config.FixRunnable;
import config.SelectionConfig;
import config.UriUtils;

import engine.UriToFileTransformer;

import listener.OnResultCallback;
import listener.TransformContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utils.FileUtils;
import utils.SdkVersionUtils;
import utils.SuccessRunnable;

import compress.CompressListener;
import compress.FileItem;
import compress.UriFileItem;

/**
 * Screen for submitting a report. It collects a report type from a server-fed grid, a required
 * description, an optional phone number and up to four images. These are sent together with the
 * ReportParams the screen was started with.
 */
public class ReportActivity extends AppCompatActivity {

    private ReportParams mReportParams;

    private RecyclerView rvType;
    private RecyclerView rvImages;

    private EditText etContent, etPhone;

    private ReportTypeAdapter reportTypeAdapter;
    private ReportImageAdapter reportImageAdapter;

    private boolean isReporting = false;

    MobXLoadingDialog thoneLoadingDialog;

    /**
     * The extra key "reportParams" must match the one read in onCreate. ReportParams travels
     * through the Intent as a Serializable.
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
        // setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // FLAG_TRANSLUCENT_STATUS is cleared. LAYOUT_FULLSCREEN lets content draw under the
        // transparent bar, and LIGHT_STATUS_BAR asks for dark icons.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.layout.jpmx_activity_report_view);

        // This is read once here and report() dereferences it directly, so this screen must be
        // started through startActivity(Context, ReportParams).
        mReportParams = (ReportParams) getIntent().getSerializableExtra("reportParams");

        thoneLoadingDialog=new MobXLoadingDialog(this);

        initStatusBar();

        rvType = findViewById(AppResource.id.rv_type);
        rvImages = findViewById(AppResource.id.rv_images);
        etContent = findViewById(AppResource.id.et_content);
        etPhone = findViewById(AppResource.id.et_phone);

        ((ImageView) findViewById(AppResource.id.iv_btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        reportTypeAdapter = new ReportTypeAdapter(this);
        rvType.setLayoutManager(new GridLayoutManager(3));
        rvType.setNestedScrollingEnabled(false);
        rvType.setAdapter(reportTypeAdapter);
        reportTypeAdapter.setClickListener(new ReportTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // The selection lives only in the adapter's checkIndex, and report() reads the
                // type at that index.
                reportTypeAdapter.checkIndex = index;
                reportTypeAdapter.notifyDataSetChanged();
            }
        });

        // The image list always ends with an empty entry that serves as the add slot while fewer
        // than four images are picked. A new screen starts with only that slot.
        List<String> images = new ArrayList<>();
        images.add("");

        reportImageAdapter = new ReportImageAdapter(this);
        rvImages.setLayoutManager(new GridLayoutManager(4));
        rvImages.setAdapter(reportImageAdapter);
        reportImageAdapter.setImageList(images);
        reportImageAdapter.setClickListener(new ReportImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                int targetVersion;

                try {
                    // Both the device level and the app's target level must be 33 or higher to use
                    // READ_MEDIA_IMAGES. A failed lookup yields 0, which keeps the legacy storage
                    // path.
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

        getReportType();

        findViewById(AppResource.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report();
            }
        });
    }

    private void getReportType() {
        // The request runs off the main thread and delivers on it. Only code 0 fills the grid. Any
        // other code, or an error, leaves the grid empty, and report() then refuses to submit.
        BaseFactory.getInstance().getReportType2()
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

    private void openAlbum(){
        try {
            // Either storage permission is enough to open the picker. The request asks for both
            // and opens the picker only when all are granted. If anything here throws, the
            // media-image path is tried instead.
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
                        strings, new ResultCallback() {
                            public UnitResult invoke(Boolean allGranted) {
                                Log.d("reportData", "allGranted: " + allGranted);
                                if (allGranted) {
                                    checkImage();
                                }
                                return null;
                            }

                            @Override
                            public Object invoke(Object o) {
                                return invoke((Boolean) o);
                            }
                        });
            }
        } catch (Exception e) {
            openAlbumAndroid13();
        }
    }

    private void openAlbumAndroid13() {
        if (!MobXPermissionUtils.isGranted(ReportActivity.this,
                Manifest.permission.READ_MEDIA_IMAGES)){
            MobXPermissionUtils.requestPermission(ReportActivity.this, getSupportFragmentManager(),
                    "用于访问您本地设备上的媒体文件内容，对您的媒体文件内容（照片、视频等）进行排列展示，供您选择后进行举报图片上传",
                    Manifest.permission.READ_MEDIA_IMAGES,
                    new ResultCallback() {
                        public UnitResult invoke(Boolean allGranted) {
                            Log.d("reportData", "allGranted: " + allGranted);
                            if (allGranted) {
                                checkImage();
                            }
                            return null;
                        }

                        @Override
                        public Object invoke(Object o) {
                            return invoke((Boolean) o);
                        }
                    });
        }else {
            checkImage();
        }
    }

    /**
     * Opens the picker for the remaining slots. Example: the list ["a.jpg", "b.jpg", ""] counts
     * two paths, so at most 4 - 2 = 2 more can be picked. chooseMode 1 limits the pick to one.
     */
    private void checkImage() {

        List<String> images = reportImageAdapter.getImageList();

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

        SelectionConfig config = new SelectionConfig();
        // The list holds this same object, so the fields set below are visible through it too.
        FixRunnable.getInstance().configs.add(config);

        config.selectMode = 1;
        config.videoLimit = config.videoLimit;
        config.isCrop = false;
        config.maxSelectNum = config.chooseMode == 1
                ? 1 : maxSelectNum;
        config.imageEngine = ImageEngineProvider.getEngine();

        UriToFileTransformer uriToFileTransformer = new UriToFileTransformer() {
            @Override
            public void onUriToFileAsyncTransform(Context context, String srcPath, String outPath, TransformContext transformContext) {
                // path stays null for http sources, or when the copy fails or throws. The media
                // entry is then updated with null.
                String path = null;
                try {
                    // Save the converted file object to the specified path
                    if (!UriUtils.isHttpUrl(srcPath)) {
                        String targetPath = FileUtils.createPath(context, outPath);
                        boolean isCopy;
                        // Content URIs are read through a stream. Anything else is treated as a
                        // filesystem path.
                        if (UriUtils.isContentUri(srcPath)) {
                            isCopy = FileUtils.copyFile(ImageEncoder.toStream(context, Uri.parse(srcPath)), new FileOutputStream(targetPath));
                        } else {
                            isCopy = FileUtils.copyFile(new FileInputStream(srcPath), new FileOutputStream(targetPath));
                        }
                        if (isCopy) {
                            path = targetPath;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TransformConfig transformConfig = (TransformConfig) ((TransformRequest) transformContext).config;
                ConcurrentHashMap<String, LocalMedia> mediaMap = transformConfig.mediaMap;
                if (!TextUtils.isEmpty(srcPath)) {
                    LocalMedia media = mediaMap.get(srcPath);
                    if (media != null) {
                        if (TextUtils.isEmpty(media.i)) {
                            media.i = path;
                        }
                        if (transformConfig.options.selectionConfig.compress) {
                            media.d = path;
                            media.A = !TextUtils.isEmpty(path);
                        }
                        // Each source is removed from mediaMap once handled, so a later call for
                        // the same source finds nothing and changes nothing.
                        mediaMap.remove(srcPath);
                    }
                }
            }
        };

        // The copying transformer and compression are switched on together, and only when
        // isSuccess() holds.
        if (SuccessRunnable.isSuccess()) {
            config.uriToFileTransformer = uriToFileTransformer;
            config.compressEnabled = true;
        } else {
            config.compressEnabled = false;
        }

        OnResultCallback<LocalMedia> resultListener = new OnResultCallback<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {

                if (result != null) {
                    ArrayList<Object> inFiles = new ArrayList<>();
                    for (LocalMedia localMedia : result) {
                        inFiles.add(localMedia.a());
                        Log.d("forResult", "onResult: " + localMedia.a());
                    }

                    ImageCompressBuilder builder = new ImageCompressBuilder();

                    builder.activity = ReportActivity.this;

                    ArrayList results=new ArrayList<>();
                    builder.items=results;

                    // Each picked item becomes a compression input according to its type. Any type
                    // other than String, File or Uri aborts with IllegalArgumentException.
                    for (Object data : inFiles) {
                        if (data instanceof String) {
                            String path = (String) data;
                            results.add(new FileItem(1, path));
                        } else if (data instanceof File) {
                            File file = (File) data;
                            ((ArrayList) builder.items).add(new FileItem(0, file));
                        } else if (data instanceof Uri) {
                            Uri uri = (Uri) data;
                            results.add(new UriFileItem(builder, uri));
                        } else {
                            throw new IllegalArgumentException("Incoming data type exception, it must be String, File, Uri or Bitmap");
                        }
                    }

                    builder.listener = new CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onSuccess(File file) {

                            // Keeps the trailing-slot rule: drop the last entry (the empty slot),
                            // append the new path, and restore the slot while under four. Example:
                            // ["a", ""] becomes ["a", "b", ""], and ["a", "b", "c", ""] becomes
                            // ["a", "b", "c", "d"] with no slot.
                            List<String> imagePaths = reportImageAdapter.getImageList();

                            //先移除最后一个
                            imagePaths.remove(imagePaths.size() - 1);

                            imagePaths.add(file.getAbsolutePath());
                            if (imagePaths.size() < 4) {
                                imagePaths.add("");
                            }
                            reportImageAdapter.setImageList(imagePaths);
                            reportImageAdapter.notifyDataSetChanged();
                        }
                    };
                    builder.compress();

                }
            }


            @Override
            public void onCancel() {
                // 取消
            }
        };

        // The picker is started only when isSupported() is false. Otherwise this method returns
        // after registering the config.
        if (!SdkVersionUtils.isSupported()) {
            Activity activity = activitySoftReference.get();
            if (activity == null) {
                throw new NullPointerException("Activity cannot be null");
            }
            config.openGallery = true;
            config.resultListener = resultListener;
            // selectMode is 1 here, so a missing image engine always throws.
            if (config.imageEngine == null && config.selectMode != 3) {
                throw new NullPointerException("imageEngine is null,Please implement ImageEngine");
            }
            Intent intent = new Intent(activity, PictureSelectorSupporterActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(config.selectorStyle.getWindowAnimationStyle().activityEnterAnimation, 2130772002);
        }
    }

    /**
     * Validation runs before the in-flight check, so repeated taps still show the toasts.
     */
    private void report() {

        if (reportTypeAdapter.getReportTypes() == null || reportTypeAdapter.getReportTypes().size() == 0) {
            Toast.makeText(this, "请选择举报类型", Toast.LENGTH_SHORT).show();
            return;
        }

        ReportType reportType = reportTypeAdapter.getReportTypes().get(reportTypeAdapter.checkIndex);

        String reportContent = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(reportContent)) {
            Toast.makeText(this, "举报描述不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneNumber = etPhone.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNumber)) {
            // An empty phone number is sent as the empty string, without encoding.
            phoneNumber = ConfigValueReader.encode(phoneNumber);
        }

        ArrayList<File> imageFiles = new ArrayList<>();

        // Empty entries, including the add slot, are skipped, so only picked images are uploaded.
        if (reportImageAdapter.getImageList() != null) {
            for (String imagePath : reportImageAdapter.getImageList()) {
                if (!TextUtils.isEmpty(imagePath)) {
                    imageFiles.add(new File(imagePath));
                }
            }
        }

        File resFile = null;

        if (!TextUtils.isEmpty(mReportParams.getResPath())) {
            resFile = new File(mReportParams.getResPath());
        }

        // Blocks a second submission while one is in flight. The flag is cleared on both success
        // and error.
        if (isReporting) {
            return;
        }

        isReporting = true;

        thoneLoadingDialog.show("提交中");

        BaseFactory.getInstance().contentReport2(
                reportType.getId(),
                mReportParams.getModuleCode(), mReportParams.getResId(), mReportParams.getResType(),
                mReportParams.getResUrl(), mReportParams.getResContent(), resFile,
                reportContent, phoneNumber, mReportParams.getCustomParameters(), imageFiles)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<ResultBean>() {
                    @Override
                    public void onNext(ResultBean reportTypeResultBean) {
                        thoneLoadingDialog.dismiss();
                        isReporting = false;
                        // Any response closes the screen, but the success toast shows only for
                        // code 0. On error the screen stays open so the user can submit again.
                        if (reportTypeResultBean.getCode() == 0) {
                            Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        thoneLoadingDialog.dismiss();
                        isReporting = false;
                    }
                });
    }
}
