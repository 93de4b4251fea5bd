/*
 * Form for asking a doctor a new question, or editing an existing one, with attached images.
 * onCreate reads the doctor, price, content and comma-separated image URLs from the intent,
 * pre-fills the patient name from the logged-in user and builds the image grid. The consult button
 * takes the update path when the "change" extra is true and the add path otherwise. Images are
 * picked one at a time and uploaded, and each returned server path is added both to the grid
 * entries and to the URL list that the submit paths join with commas. A created paid question
 * continues to payment selection, and a free one goes to the consult list.
 */
package com.ralvovo.gulou.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jiadao.corelibs.utils.StringUtils;
import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.MyApplication;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.adapter.ImageSelAdapter;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.ConsultBean;
import com.ralvovo.gulou.bean.FileUploadBean;
import com.ralvovo.gulou.bean.ImageEntity;
import com.ralvovo.gulou.bean.UserBean;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.listener.OnContinuousClickListener;
import com.ralvovo.gulou.widget.dialog.FanrAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AskActivity extends BaseActivity {
    protected static final String clazName = AskActivity.class.getSimpleName();
    @BindView(R.id.tv_docTitle)
    TextView tvDocTitle;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.et_patname)
    EditText etPatname;
    @BindView(R.id.ask_age)
    EditText etAge;
    @BindView(R.id.gridView)
    RecyclerView recyclerView;

    private String content;
    private String docName;
    private String doctorId;
    private String price;
    private String position;
    /**
     * Trade number passed to PingPayEntryActivity when a result for request code 1 arrives.
     */
    public String tradeNo;
    @BindView(R.id.tv_consult)
    TextView tv_consult;
    private ConsultBean ConsultBean;
    private String consultId;


    /**
     * Server paths of the attached images, in the same order as the image entries at the front of
     * imgList, so one index removes the same image from both lists.
     */
    private List<String> ImageUrlList = new ArrayList<>();
    private ImageSelAdapter adapter;
    private String imageList;
    private static final int UPLOAD_IMAGE_TOTAL_COUNT = 8;

    /**
     * Taken from the "change" extra; true sends the form as an update of consultId instead of a
     * new question.
     */
    private boolean isFormChangeConsult;
    /**
     * Grid items: the image entries, followed by one add tile that always stays last.
     */
    private List<ImageEntity> imgList = new ArrayList<>();

    /**
     * Message 0 appends its obj string to the URL list; any other what value is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:

                    ImageUrlList.add((String) msg.obj);

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Used by the image picker to draw thumbnails through Glide.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {

            Glide.with(context).load(path).into(imageView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_consulation);
        showToolbar();
        ButterKnife.bind(this);
        showCustomView("TOPTITLE", "问医生", true, false);

        docName = getIntent().getStringExtra("doctorName");
        position = getIntent().getStringExtra("position");
        doctorId = getIntent().getStringExtra("doctorId");
        price = getIntent().getStringExtra("price");

        content = getIntent().getStringExtra("content");
        imageList = getIntent().getStringExtra("imageList");
        // Strings of length one are skipped. Splitting "a.jpg,b.jpg," gives two entries, because
        // String.split drops trailing empty strings, so the trailing comma written by the submit
        // paths adds nothing.
        if (!StringUtils.isEmpty(imageList) && imageList.length() > 1) {

            String[] arr = imageList.split(",");
            for (int i = 0; i < arr.length; i++) {
                ImageUrlList.add(arr[i]);

            }
        }

        isFormChangeConsult = getIntent().getBooleanExtra("change", false);
        consultId = getIntent().getStringExtra("objectId");
        tvDocTitle.setText(docName + "  " + position);
        etContent.setText(content);


        MyApplication application = (MyApplication) getApplication();
        // Assumes a logged-in user; the name field starts as the account's real name but stays
        // editable.
        UserBean userBean = application.userManager.getUserBean();
        etPatname.setText(userBean.getRealName());

        // Runs after ImageUrlList is filled from the intent, so existing images appear in the
        // grid.
        initAdapter();
        tv_consult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFormChangeConsult) {
                    updateconsult();
                }else{
                    addNewConsult();
                }
            }

        });

    }

    private void updateconsult() {
        // Each URL is followed by a comma, so two images give "a,b," and no images give an empty
        // string.
        StringBuilder buffer=new StringBuilder();
        for(int i=0;i<ImageUrlList.size();i++){
            buffer.append(ImageUrlList.get(i)+",");
        }
        buffer.substring(0,buffer.length());
        String mContent = etContent.getText().toString().trim();
        String mName = etPatname.getText().toString().trim();
        String mAge = etAge.getText().toString().trim();

        // Fields are checked in order, and only the first empty one produces a toast.
        if (StringUtils.isEmpty(mContent)) {
            showToast("请填写内容");
        } else if (StringUtils.isEmpty(mName)) {
            showToast("请填写姓名");
        } else if (StringUtils.isEmpty(mAge)) {
            showToast("请填写年龄");
        } else if (Long.valueOf(mAge) < 0) {
            showToast("请填写正确的年龄");
        } else {
            // Only consult id, untrimmed content text and the joined image list are sent; name and
            // age are checked but not sent. On success result code 200 goes back to the starting
            // activity.
            JDHttpClient.getInstance().reqUpdateConsult(this,consultId,etContent.getText().toString(),buffer.toString(),
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>(){}){
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if(result.isSuccess()){
                                showToast("修改成功");
                                setResult(200);
                                finish();
                            }
                        }
                    });
        }
    }
//添加新的提交
    private void addNewConsult() {
        StringBuilder buffer=new StringBuilder();
        for(int i=0;i<ImageUrlList.size();i++){
            buffer.append(ImageUrlList.get(i)+",");
        }
        buffer.substring(0,buffer.length());
        String mContent = etContent.getText().toString().trim();
        String mName = etPatname.getText().toString().trim();
        String mAge = etAge.getText().toString().trim();
        if (StringUtils.isEmpty(mContent)) {
            showToast("请填写内容");
        } else if (StringUtils.isEmpty(mName)) {
            showToast("请填写姓名");
        } else if (StringUtils.isEmpty(mAge)) {
            showToast("请填写年龄");
        } else {
            // Sends the trimmed content, name and age with the doctor id and the joined image
            // list.
            JDHttpClient.getInstance().reqAddNewConsult(this, mContent, doctorId, mName, mAge,buffer.toString(),
                    new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                    }) {
                        @Override
                        public void onRequestCallback(BaseBean<String> result) {
                            super.onRequestCallback(result);
                            if (result.isSuccess()) {
                                Intent intent_pay;
                                // Any price other than the free label parses the response data as
                                // JSON and takes its "id" as the objectId for payment; the free
                                // label skips payment and opens the consult list.
                                if (!("免费").equals(price)) {
                                    String objectId = JSONObject.parseObject(result.getData()).getString("id");
                                    intent_pay = new Intent(AskActivity.this, PaymentSelectionActivity.class);
                                    intent_pay.putExtra("doctorId", doctorId);
                                    intent_pay.putExtra("doctorName", docName);
                                    intent_pay.putExtra("price", price);
                                    intent_pay.putExtra("objectId", objectId);
                                } else {
                                    intent_pay = new Intent(AskActivity.this, ConsultListActivity.class);
                                }
                                startActivity(intent_pay);
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // No cancel listener is passed and super is not called, so back only closes the screen
        // through the dialog's confirm button.
        final FanrAlertDialog dialog =FanrAlertDialog.getInstance();
        dialog.showAlertContent(getSupportFragmentManager(),"确定取消提问么？",new OnContinuousClickListener(){
            @Override
            public void onContinuousClick(View v) {
                ToastUtils.show(AskActivity.this,"问题已取消");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("consult","askActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 1005 is the request code used by single(); the picker allows one image, so only
                // the first path is uploaded.
                case 1005:
                    //获取图片路径列表，单选也以列表形式返回
                    ArrayList<String> images = data.getStringArrayListExtra("result");
                    String s = images.get(0);
                    upLoadImg(s);
                    break;
                default:
                    break;
            }
        }

        // Checked separately from the switch: a successful result for request code 1 opens
        // PingPayEntryActivity with tradeNo.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");

            Intent intent = new Intent(AskActivity.this,PingPayEntryActivity.class);
            intent.putExtra("tradeNo",tradeNo);
            AskActivity.this.startActivity(intent);
        }

    }

    public void single() {
        // imgList includes the add tile, so three images plus the tile make size 4 and the picker
        // is refused; at most three images can be added through it.
        if (imgList.size() > 3) {
            ToastUtils.show(AskActivity.this, "已经传了很多图片了");
        } else {
            //自由配置选项
            ImgSelConfig config = new ImgSelConfig.Builder(this, loader)
                    .multiSelect(false)
                    .btnText("Confirm")
                    .btnTextColor(Color.WHITE)
                    .statusBarColor(getResources().getColor(R.color.color_theme))
                    .backResId(R.mipmap.zjt_b)
                    .title("图像选择")
                    .titleColor(Color.WHITE)
                    .titleBgColor(getResources().getColor(R.color.color_theme))
                    .allImagesText("All Images")
                    .needCrop(false)
                    .needCamera(true)
                    .maxNum(1)
                    .build();
            ImgSelActivity.startActivity(this, config, 1005);
        }

    }

    /**
     * Uploads the chosen file and, on success, takes the path of the first returned entry; on
     * failure the server message is shown and nothing is added.
     */
    private void upLoadImg(String filePath) {
        JDHttpClient.getInstance().reqUploadPhoto(this, new File(filePath), new JDHttpResponseHandler<List<FileUploadBean>>(new TypeReference<BaseBean<List<FileUploadBean>>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<List<FileUploadBean>> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    String path = result.getData().get(0).getPath();
                    ImageEntity entity = new ImageEntity();
                    entity.setPath(path);
                    // Inserting at size-1 keeps the add tile last: [a, add] becomes [a, new, add].
                    imgList.add(imgList.size()-1,entity);
                    ImageUrlList.add(path);
                    // The same list instance is handed back so the grid redraws with the new
                    // entry.
                    adapter.setNewData(imgList);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    //初始化adapter
    private void initAdapter() {
        // The add tile goes in first, and each existing URL is then inserted at index i in front
        // of it, keeping intent order.
        ImageEntity entity = new ImageEntity();
        entity.setAdd(true);
        imgList.add(entity);

        if (ImageUrlList != null && ImageUrlList.size() > 0) {
            for (int i = 0; i < ImageUrlList.size(); i++) {
                ImageEntity temp = new ImageEntity();
                temp.setPath(ImageUrlList.get(i));
                temp.setAdd(false);
                imgList.add(i, temp);

            }

        }
        adapter = new ImageSelAdapter(this, imgList);
        GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Only the last position, the add tile, opens the picker; taps on images do
                // nothing.
                if (i == imgList.size() - 1) {
                    single();
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The same index is removed from both lists, which relies on their entries staying
                // aligned.
                imgList.remove(i);
                ImageUrlList.remove(i);
                baseQuickAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking for the question form; onPause ends the same page name.
        MobclickAgent.onPageStart("提交咨询");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("提交咨询");
        MobclickAgent.onPause(this);
    }
}
