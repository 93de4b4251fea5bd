/*
 * Collects a consultation request for one doctor (patient name, question text, up to eight images
 * and an optional press-and-hold voice recording) and sends it to the server. Doctor details and
 * any prefilled text are read from the host activity's intent in getContentView. Images enter
 * localImageList through the single-image picker (onActivityResult, code 1005) or through the
 * photo dialog's album and camera paths, and GridAdapter shows that list followed by an add tile.
 * On submit, images are compressed on the work thread, then the recording and images are posted
 * with reqSendConsult on the main thread. When price is exactly 免费 the consult list opens;
 * otherwise payment selection opens with the new consult's id. The PayResultEvent subscriber is
 * registered in getContentView and unregistered in onDestroyView; after a successful payment it
 * clears the form and moves on.
 */
package com.ralvovo.gulou.fragment.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.ConsultListActivity;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.activity.PaymentSelectionActivity;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.ConsultBean;
import com.ralvovo.gulou.bean.DoctorBean;
import com.ralvovo.gulou.bean.FileUploadBean;
import com.ralvovo.gulou.bean.LocalImageInfo;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.fragment.BaseFragment;
import com.ralvovo.gulou.fragment.index.ConsultFragment;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.CaptureImageFinishedListener;
import com.ralvovo.gulou.listener.CaptureImageLisenter;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.manager.AlbumManager;
import com.ralvovo.gulou.notification.PayResultEvent;
import com.ralvovo.gulou.utils.AudioRecoderUtils;
import com.ralvovo.gulou.utils.BitmapUtils;
import com.ralvovo.gulou.utils.CaptureMedia;
import com.ralvovo.gulou.utils.JDUtils;
import com.ralvovo.gulou.utils.UIUtils;
import com.ralvovo.gulou.utils.imageloader.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CaptureImageFinishedListener so the camera path's ActivityCaptureImageListenter can
 * hand the captured photo path back to this fragment.
 */
public class ConsulationFragment extends BaseFragment implements CaptureImageFinishedListener {
    @BindView(R.id.ask_age)
    EditText askAge;
    @BindView(R.id.et_patname)
    EditText etPatname;
    @BindView(R.id.et_content)
    EditText etContent;

    private File files;
    private Map<String, String> doc = new HashMap<String, String>();
    private View selectPhotoContentView;
    private AlertDialog selectPhotoDialog;
    private DoctorBean doctorBean;
    private Dialog loadingDialog;
    private String docID;
    @BindView(R.id.checkBox)
    TextView checkBox;
    @BindView(R.id.tv_consult)
    TextView tvConsult;

    private static final int REQUEST_CODE_SELECT_DOCTOR = 4096;
    private int status = 1;
    /**
     * Images for this consult, in grid order. The album path replaces the whole list with its
     * selection, the camera path replaces it with the album manager's selection list, and the
     * picker path appends until the cap is reached.
     */
    private List<LocalImageInfo> localImageList = new ArrayList<>();

    /**
     * Image cap, used both by the grid's cell count and by the picker path's append loop; with 8
     * images the grid shows 8 image cells and no add tile.
     */
    private static final int UPLOAD_IMAGE_TOTAL_COUNT = 8;

    GridAdapter gridAdapter;
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.tv_docTitle)
    TextView tvDocTitle;
    private ConsultBean ConsultBean;
    /**
     * 医生名字
     */
    private String docName;
    /**
     * 医生部门，职位
     */
    private String position;
    /**
     * 医生ID
     */
    private String doctorId;
    /**
     * 还是是否免费
     */
    private String price;
    private List<String> remoteImageList = new ArrayList<>();
    /**
     * 咨询内容
     */
    private String content;
    /**
     * 界面传递过来的参数 IMAGELIST
     */
    public static String imageList;
    /**
     * Read from the "objectId" extra and passed to reqSendConsult; it is null when the extra is
     * absent, which stops submit for an edit.
     */
    private String consultId;
    /**
     * 是否是转诊过来的医生
     */
    private boolean isFormChangeConsult;

    @BindView(R.id.voice)
    Button voice_bt;
    /**
     * Created in setVoiceTouch; this one recorder serves every press of the voice button.
     */
    private AudioRecoderUtils mAudioRecoderUtils;
    public static String recoderPath;
    private long recoderTime;

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public View getContentView(final LayoutInflater inflater, final ViewGroup container,
                               final Bundle savedInstanceState) {

        // Every value below comes from the host activity's intent. A missing string extra reads as
        // null, and string concatenation then shows it as "null" in the title.
        // Its own layout: AskActivity's fragment_consulation holds gridView as a RecyclerView.
        View view = inflater.inflate(R.layout.fragment_consulation_voice, container, false);
        // The @BindView fields stay null until this bind, so it must come before any of the field
        // uses below.
        ButterKnife.bind(this, view);
        docName = getActivity().getIntent().getStringExtra("doctorName");
        position = getActivity().getIntent().getStringExtra("position");
        doctorId = getActivity().getIntent().getStringExtra("doctorId");
        price = getActivity().getIntent().getStringExtra("price");
        content = getActivity().getIntent().getStringExtra("content");
        imageList = getActivity().getIntent().getStringExtra("imageList");
        isFormChangeConsult = getActivity().getIntent().getBooleanExtra("change", false);

        tvDocTitle.setText(docName + "  " + position);
        etContent.setText(content);
        MyApplication mMyApplication = (MyApplication) getActivity().getApplication();
        UserBean user = mMyApplication.userManager.getUserBean();
        // Prefilling the name means submit's name check passes unless the user has no real name or
        // clears the field.
        etPatname.setText(user.getRealName());

        consultId = getActivity().getIntent().getStringExtra("objectId");

        // GridAdapter reads the outer localImageList field on every call, so reassigning that
        // field and calling notifyDataSetChanged is enough to show a new list.
        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
        recoderPath = null;
        setVoiceTouch();
        // Paired with the unregister in onDestroyView, so payment results reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Press-and-hold recording. ACTION_DOWN starts, ACTION_UP or ACTION_CANCEL stops, and the stop callback uploads
     * the saved file.
     */
    private void setVoiceTouch() {
        mAudioRecoderUtils = new AudioRecoderUtils();
        //录音回调
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            //录音中....db为声音分贝，time为录音时长
            @Override
            public void onUpdate(double db, long time) {
                recoderTime = time;
            }

            //录音结束，filePath为保存路径
            @Override
            public void onStop(String filePath) {
                showToast("录音保存在：" + filePath);
                // Static; each new form clears it, so it holds this form's last recording, which
                // the consult is sent with.
                recoderPath = filePath;
                // This upload only reports success or the server's message. The consult itself is
                // sent with the stored path at submit.
                upLoadVoice(filePath);
            }
        });

        voice_bt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        voice_bt.setText("松开保存");
                        //开始录音
                        mAudioRecoderUtils.startRecord();
                        break;
                    }

                    // CANCEL is handled like UP, so a gesture taken over by a parent view still
                    // stops the recorder.
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_UP : {

                        //停止录音
                        mAudioRecoderUtils.stopRecord();

                        voice_bt.setText("按住说话");
                        break;
                    }
                }
                // Returning true consumes every event, so UP and CANCEL keep arriving after DOWN
                // and the button's own click handling never runs.
                return true;
            }
        });
    }

    /**
     * 上传录音文件
     *
     * @param filePath
     */
    private void upLoadVoice(String filePath) {
        // Sends the recording through reqUploadPhoto. The returned FileUploadBean list is not
        // kept; only the outcome is shown as a toast.
        JDHttpClient.getInstance().reqUploadPhoto(getActivity(), new File(filePath), new
                JDHttpResponseHandler<List<FileUploadBean>>(new TypeReference<BaseBean<List<FileUploadBean>>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<List<FileUploadBean>> result) {
                        super.onRequestCallback(result);
                        if (result.isSuccess()) {
                            showToast("success");

                        } else {
                            showToast(result.getMessage());

                        }
                    }
                });

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 发送
     *
     * @param view
     */
    @OnClick(R.id.btn_submit)
    void submit(View view) {
        JDUtils.hideIME(getActivity());
        // Checks run in order (name, then content), and the first empty field stops submit with
        // its own toast.
        if (TextUtils.isEmpty(etPatname.getText().toString())) {
            showToast("请选择您的姓名");
            return;
        }
        if (TextUtils.isEmpty(etContent.getText().toString())) {
            showToast("请输入您要咨询的内容");
            return;
        }

        // An edit (the "change" extra) sends consultId with the consult, so the server updates that
        // consult; without an "objectId" there is nothing to edit and nothing is sent.
        if (isFormChangeConsult && TextUtils.isEmpty(consultId)) {
            return;
        } else {
            setLoadingState(1);

            // Compression runs off the main thread. Each image path is replaced in place by its
            // compressed file when one exists; if compression throws, the image keeps its original
            // path.
            fanrApp.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (final LocalImageInfo fileInfo : localImageList) {
                        try {
                            File file = BitmapUtils.compressFile(fileInfo.imagePath, -1);
                            if (file != null && file.exists()) {
                                fileInfo.imagePath = file.getAbsolutePath();
                            }
                        } catch (Exception e) {
                        }
                    }
                    // The file list and the request are built only after every image has been
                    // processed, so they use the compressed paths.
                    fanrApp.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            final List<File> fileList = new ArrayList<>();
                            // The recording goes first, so the consult reads as a voice clip.
                            if (recoderPath != null) {
                                fileList.add(new File(recoderPath));
                            }
                            // With a recording and two images the list is [recording, image0,
                            // image1].
                            for (LocalImageInfo localImageInfo : localImageList) {
                                fileList.add(new File(localImageInfo.imagePath));
                            }
                            JDHttpClient.getInstance().reqSendConsult(getActivity(),
                                    doctorId, etContent.getText().toString(), docName,
                                    consultId,
                                    fileList, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                                    }) {
                                        @Override
                                        public void onRequestCallback(BaseBean<String> result) {
                                            super.onRequestCallback(result);
                                            if (result.isSuccess()) {

                                                // The price string picks the route. Exactly 免费 opens
                                                // the consult list and finishes this activity. Any
                                                // other value opens payment selection and leaves
                                                // this screen open, so this fragment stays
                                                // registered for the PayResultEvent.
                                                if (price.equals("免费")) {
                                                    Intent t = new Intent(getActivity(), ConsultListActivity.class);
                                                    t.putExtra("doctorId", doctorId);
                                                    t.putExtra("doctorName", docName);
                                                    startActivity(t);
                                                    getActivity().finish();
                                                } else {
                                                    Intent response = new Intent(getActivity(),
                                                            PaymentSelectionActivity.class);
                                                    response.putExtra("doctorId", doctorId);
                                                    response.putExtra("doctorName", docName);
                                                    response.putExtra("price", price);
                                                    // The response data is a JSON string; its consultId
                                                    // field becomes the objectId extra that the payment
                                                    // screen receives.
                                                    String objectID = JSONObject.parseObject(result.getData()).get
                                                            ("consultId").toString();
                                                    response.putExtra("objectId", objectID);
                                                    startActivity(response);
                                                }
                                            }
                                        }
                                    });
                        }
                    });
                }
            });
        }
    }

    private String UploadPicture(String path) {
        return "";
    }

    /**
     * 咨询图片adapter
     */
    private class GridAdapter extends BaseAdapter {

        /**
         * One cell per image plus an add tile, capped at UPLOAD_IMAGE_TOTAL_COUNT. For example, 3
         * images give 4 cells and 7 give 8. With 8 images there are 8 cells, and no position
         * equals the list size, so no add tile appears.
         */
        @Override
        public int getCount() {
            return localImageList.size() + 1 <= UPLOAD_IMAGE_TOTAL_COUNT
                    ? localImageList.size() + 1 : UPLOAD_IMAGE_TOTAL_COUNT;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup group) {
            // A view handed back by the grid is reused. Both branches below set the delete icon's
            // visibility again, so a reused cell shows the right state.
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout
                        .item_consult_image, null);
            }

            ImageView iv = (ImageView) v.findViewById(R.id.iv_pic);
            ImageView ivDel = (ImageView) v.findViewById(R.id.iv_del);
            // The cell at index size is the add tile, and it opens the single-image picker.
            if (position == localImageList.size()) {
                iv.setImageResource(R.drawable.zone_add_pic_nor);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Single();
                    }
                });
                ivDel.setVisibility(View.GONE);
            } else {
                ivDel.setVisibility(View.VISIBLE);
                // The local path is wrapped with the file scheme so the image loader reads it from
                // disk.
                ImageLoaderUtils.displayImageForIv(iv, ImageDownloader.Scheme.FILE.wrap
                        (localImageList.get(position).imagePath));

                ivDel.setOnClickListener(new OnContinuousClickListener() {
                    @Override
                    public void onContinuousClick(final View v) {
                        // position is the index captured when this cell was bound. Removing shifts
                        // later images down one, and the refresh rebinds the visible cells with
                        // their new indices.
                        localImageList.remove(position);
                        gridAdapter.notifyDataSetChanged();
                    }
                });
            }

            return v;
        }

    }

    /**
     * 显示图片选择dialog
     */
    private void showSelectPhotoDialog() {
        // The dialog and its content view are built on the first call and reused on later ones.
        if (selectPhotoDialog == null) {
            selectPhotoContentView = LayoutInflater.from(getActivity()).inflate(R.layout
                    .dialog_select_photo,
                    null);
            selectPhotoDialog = new AlertDialog.Builder(getActivity()).create();
            selectPhotoContentView.findViewById(R.id.iv_album_selected).setOnClickListener
                    (onDialogBtnClick);
            selectPhotoContentView.findViewById(R.id.iv_camera_selected).setOnClickListener
                    (onDialogBtnClick);
            selectPhotoDialog.setCanceledOnTouchOutside(true);
        }
        // Content and size are applied after show(). The width is the screen width minus 60 px,
        // and the height is 180 dp converted to pixels.
        selectPhotoDialog.show();
        selectPhotoDialog.setContentView(selectPhotoContentView);
        selectPhotoDialog.getWindow().setLayout(UIUtils.getScreenSize(getActivity()).x - 60,
                UIUtils.convertDpToPixel(180, getActivity()));
    }

    /**
     * 弹出对话框的按钮的点击事件
     */
    private View.OnClickListener onDialogBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_album_selected:
                    MyApplication.getInstance().albumManager.selectMultiPic(getActivity(),
                            UPLOAD_IMAGE_TOTAL_COUNT, true, new AlbumManager.OnSelectMultiPicListener() {
                                @Override
                                public void onFinished(boolean isCancel, ArrayList<LocalImageInfo>
                                        selectList) {
                                    // The album result replaces the list outright, up to
                                    // UPLOAD_IMAGE_TOTAL_COUNT images, and the dialog closes after
                                    // the grid refresh.
                                    localImageList = selectList;
                                    gridAdapter.notifyDataSetChanged();
                                    selectPhotoDialog.dismiss();
                                }
                            });
                    break;
                case R.id.iv_camera_selected:
                    // The capture starts with the root activity and an
                    // ActivityCaptureImageListenter, which forwards the photo path to this
                    // fragment's onCaptureImageFinishedListener.
                    CaptureMedia.captureImage("camera", JDUtils.getRootActivity(getActivity()),
                            new ActivityCaptureImageListenter(getActivity(), ConsulationFragment.this));
                    selectPhotoDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Compresses the captured photo on the work thread and registers it with the album manager. It
     * then takes the manager's selection list as the new image list and refreshes the grid on the
     * UI thread. An empty path does nothing after the loading state is set.
     */
    @Override
    public void onCaptureImageFinishedListener(final String path) {
        setLoadingState(1);
        fanrApp.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(path)) {
                    String mPath = null;
                    String compress = null;
                    try {
                        File file = BitmapUtils.compressFile(path, -1);
                        if (file != null && file.exists()) {
                            compress = file.getAbsolutePath();
                        }
                    } catch (Exception e) {
                    }
                    // use the compressed copy when there is one, else the captured file
                    if (compress != null && !TextUtils.isEmpty(compress)) {
                        mPath = compress;
                    } else {
                        mPath = path;
                    }
                    File file = new File(mPath);
                    // A path that no longer exists adds nothing, but the loading view is still
                    // dismissed below.
                    if (file.exists()) {
                        LocalImageInfo info = new LocalImageInfo();
                        info.imagePath = mPath;
                        info.isSelected = true;
                        info.dateModified = String.valueOf(file.lastModified());
                        fanrApp.albumManager.addPicFromCamera(info);
                        // From here localImageList refers to the album manager's selection list,
                        // not to a list built by this fragment.
                        localImageList = fanrApp.albumManager.getSelectList();
                    }
                    dismissLoadingView();
                    // The adapter refresh must run on the UI thread, and isDetached skips it for a
                    // fragment detached while compression ran.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (gridAdapter != null && !isDetached()) {
                                gridAdapter.notifyDataSetChanged();
                            }
                            int height = gridView.getLayoutParams().height;
                            ToastUtils.show(getActivity(), "" + height);
                        }
                    });

                }

            }

        });
    }

    /**
     * 图片从activity中返回处理
     */
    public final class ActivityCaptureImageListenter extends CaptureImageLisenter {

        private Context context;
        private int picWidth;
        /**
         * Must be set through setFileUri before the camera returns; while it is null, every result
         * is refused.
         */
        private Uri fileUri;
        private CaptureImageFinishedListener listener;

        public ActivityCaptureImageListenter(Context activity, CaptureImageFinishedListener
                listener) {
            this.context = activity;
            this.listener = listener;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // The camera wrote the photo to fileUri; hand its path on.
            if (requestCode != CaptureMedia.REQUEST_CAPTURE_IMAGE || resultCode != Activity.RESULT_OK || fileUri == null) {
                return false;
            }
            // Uri.getPath gives a usable file path only when fileUri has the file scheme.
            listener.onCaptureImageFinishedListener(fileUri.getPath());
            return true;
        }

        @Override
        public int getPicWidth() {
            return picWidth;
        }

        @Override
        public CaptureImageLisenter setPicWidth(int picWidth) {
            this.picWidth = picWidth;
            return this;
        }

        @Override
        public Uri getFileUri() {
            return fileUri;
        }

        @Override
        public CaptureImageLisenter setFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }
    }

    /**
     * Handles the payment result posted on EventBus. "success" resets the form and navigates away,
     * "CANCEL" only dismisses loading, and any other value, including null, shows a failure toast.
     */
    @Override
    @Subscribe
    public void onEventMainThread(PayResultEvent event) {
        String message = "onEventMainThread收到了消息：" + event.paySuccess;
        // Comparing on the constant means a null paySuccess falls through to the failure branch.
        if ("success".equals(event.paySuccess)) {
            localImageList.clear();
            remoteImageList.clear();
            gridAdapter.notifyDataSetChanged();
            etContent.setText("");
            doctorBean = null;
            status = 1;

            ConsultFragment mConsultFragment = new ConsultFragment();

            // The host is identified by its simple class name. AskActivity opens the consult list
            // and finishes; any other host is treated as MainActivity, and its current fragment is
            // swapped for a new ConsultFragment.
            if (getActivity().getClass().getSimpleName().equals("AskActivity")) {
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), ConsultListActivity.class);
                startActivity(mIntent);
                getActivity().finish();
            } else {
                ((MainActivity) getActivity()).switchContent(((MainActivity) getActivity())
                        .getCurFragment(), mConsultFragment);
            }

            showToast("支付成功,请关注咨询状态");
        } else if ("CANCEL".equals(event.paySuccess)) {
            dismissLoadingView();
        } else {
            showToast("支付失败,请稍后再试");
        }
        // Loading is dismissed for every outcome.
        dismissLoadingView();
        Log.i("WXPayEntryActivity", message);
    }

    @Override
    public void onDestroyView() {
        // Matches the register in getContentView, so EventBus stops delivering to this fragment
        // once its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Opens the picker for one image with camera entry, cropped 1:1 to 200x200. The result comes
     * back to this fragment's onActivityResult under request code 1005.
     */
    public void Single() {
        // loader is the Glide-backed field declared below. Field initializers run at construction,
        // so it is set before this method can be called.
        ImgSelConfig config = new ImgSelConfig.Builder(getContext(), loader)
                // 是否多选
                .multiSelect(false)
                // 确定按钮文字
                .btnText("Confirm")
                // 确定按钮文字颜色
                .btnTextColor(Color.WHITE)
                .statusBarColor(getResources().getColor(R.color.color_theme))
                // 返回图标ResId
                .backResId(R.mipmap.zjt_b)
                .title("图像选择")
                .titleColor(Color.WHITE)
                .titleBgColor(getResources().getColor(R.color.color_theme))
                .allImagesText("All Images")
                .needCrop(true)
                .cropSize(1, 1, 200, 200)
                .needCamera(true)
                // 最大选择图片数量
                .maxNum(1)
                .build();
        ImgSelActivity.startActivity(this, config, 1005);
    }

    /** The picked image (request 1005, extra "result") joins the grid. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("result");
            // Each returned path is added until the list holds UPLOAD_IMAGE_TOTAL_COUNT images;
            // for example, 7 images and 2 results add only the first. A missing result list adds
            // nothing.
            for (int i = 0; images != null && i < images.size() && localImageList.size() < UPLOAD_IMAGE_TOTAL_COUNT; i++) {
                LocalImageInfo info = new LocalImageInfo();
                info.imagePath = images.get(i);
                info.isSelected = true;
                localImageList.add(info);
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Thumbnail loader for the picker: Glide loads each path into the view it is given.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            // 此处使用Glide加载图片
            Glide.with(context).load(path).into(imageView);
        }
    };
}
