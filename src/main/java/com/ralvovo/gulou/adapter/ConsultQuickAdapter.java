/*
 * Renders each consultation as a card: the header fields and action buttons come from the
 * CourseEntity, and a vertical conversation is rebuilt inside consult_comment_two on every bind.
 * The conversation opens with the question text. Next comes either a single voice clip or one
 * bubble per question image, then the replies in list order as text, voice or image bubbles. Each
 * voice bubble gets a MediaPlayer from getVoiceDuration, kept as the bubble's tag so the next bind
 * of the same holder can release it. The status switch at the end decides which of the delete,
 * change, pay and comment buttons show. Their clicks go to the adapter's child-click listener
 * rather than being handled here.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiadao.corelibs.utils.FileUtils;
import cn.jiadao.corelibs.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.activity.BigImageActivity;
import com.ralvovo.gulou.activity.ConsultListActivity;
import com.ralvovo.gulou.bean.CourseEntity;
import com.ralvovo.gulou.bean.CourseReplyEntity;
import com.ralvovo.gulou.loader.GlideImageLoader;

import java.util.List;

public class ConsultQuickAdapter extends BaseQuickAdapter<CourseEntity, BaseViewHolder> {
    /**
     * Used to inflate bubbles, start Glide loads and launch BigImageActivity from image clicks.
     */
    private Context context;

    public ConsultQuickAdapter(Context context,List<CourseEntity> data) {
        super(R.layout.item_consult_comment, data);
        this.context = context;
    }

    /**
     * Called for every bind of a recycled holder, so everything below has to reset what the
     * previous item left in the views.
     */
    @Override
    protected void convert(BaseViewHolder helper, CourseEntity item) {
        helper.setText(R.id.consult_comment_name,item.getDoctorName());
        // createTime is an epoch-millisecond string, and null falls back to 0, the epoch in device
        // time. "HH" is a 24-hour clock, so 13:05 prints as 13:05. A
        // non-numeric value throws here.
        String  s = DateFormat.format("yyyy-MM-dd HH:mm:ss", item.getCreateTime() == null ? 0 : Long.parseLong(item.getCreateTime())).toString();
        helper.setText(R.id.consult_comment_time,s);
        helper.setText(R.id.consult_comment_fee,"问诊费用 : ¥ "+item.getDocPrice());
        helper.setVisible(R.id.consult_comment_pay,"-1".equals(item.getCurrentStatus())); //未付款 显示去付款按钮
        // These four buttons only report clicks to the listener set on the adapter; the status
        // switch below chooses which of them are visible.
        helper.addOnClickListener(R.id.consult_comment_delete);
        helper.addOnClickListener(R.id.consult_comment_change);
        helper.addOnClickListener(R.id.consult_comment_pay);
        helper.addOnClickListener(R.id.consult_comment_comment);

        /*患者交谈信息  id:consult_comment_two*/
        LinearLayout layout = (LinearLayout) helper.getView(R.id.consult_comment_two);
        // The holder is recycled, so its conversation views must be cleared first. Otherwise
        // bubbles from earlier rows pile up. A voice bubble's tag is its clip's player, released
        // with it.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getTag() instanceof MediaPlayer) {
                ((MediaPlayer) layout.getChildAt(i).getTag()).release();
            }
        }
        layout.removeAllViews();
        //问题本身
        View view = View.inflate(context, R.layout.item_consult_question, null);
        ImageView head1 = (ImageView) view.findViewById(R.id.consult_question_head);
        TextView question = (TextView) view.findViewById(R.id.consult_question_question);
        TextView time = (TextView) view.findViewById(R.id.consult_question_time);
        question.setText(item.getContent());
        time.setText(s);
        // Every question-side bubble takes its avatar from the static ConsultListActivity.headImg,
        // not from the item, so all rows show the same head.
        GlideImageLoader.glideLoader(context, ConsultListActivity.headImg, R.mipmap.head_error, R.mipmap.default_img, head1, 0);
        layout.addView(view);
        //订单图片信息
        String str = item.getImageList();
        // A null or empty imageList becomes "", so split never sees null.
        if(StringUtils.isEmpty(str)){
            str = "";
        }
        String[] qImgList = str.split(",");
        // The length check is what detects no attachments: "".split(",") yields one empty element,
        // so qImgList.length alone is never 0. For example, "a.jpg,b.jpg," yields two entries
        // because split drops trailing empties.
        if(str.length()>0&&qImgList.length>0){ //有图片
            //是语音
            if("amr".equals(FileUtils.getFileExtension(qImgList[0]))){
                View viewVoice = View.inflate(context, R.layout.item_consult_voice_ask, null);
                LinearLayout llAsk = (LinearLayout) viewVoice.findViewById(R.id.ll_ask);
                ImageView head = (ImageView) viewVoice.findViewById(R.id.consult_question_head);
                TextView question1 = (TextView) viewVoice.findViewById(R.id.consult_question_question);
                TextView time1 = (TextView) viewVoice.findViewById(R.id.consult_question_time);
                // The player is tagged on viewVoice, a direct child of layout, which is where the
                // cleanup loop at the top of convert looks for it.
                viewVoice.setTag(getVoiceDuration(qImgList[0],question1,llAsk));
                time1.setText(s);
                GlideImageLoader.glideLoader(context, ConsultListActivity.headImg, R.mipmap.head_error, R.mipmap.default_img, head, 0);
                layout.addView(viewVoice);
            }else{
                // Each question image becomes its own bubble with the shared avatar and the
                // question time.
                for (int i = 0; i < qImgList.length; i++) {
                    View viewImg = View.inflate(context, R.layout.item_consult_question_img, null);
                    ImageView head = (ImageView) viewImg.findViewById(R.id.consult_question_head);
                    ImageView question1 = (ImageView) viewImg.findViewById(R.id.consult_question_question_img);
                    TextView time1 = (TextView) viewImg.findViewById(R.id.consult_question_time);
                    // Question image paths are relative and get the server host (api_base_url) prepended.
                    Glide.with(context)
                            .load(JDHttpClient.getHost()+qImgList[i])
                            .error(R.mipmap.netwrok_error_tips)
                            .placeholder(R.mipmap.zhaopian500)
                            .override(100, 100)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(question1);
                    // The tag carries the relative path to the click listener, so BigImageActivity
                    // receives it without the host that the thumbnail load added.
                    question1.setTag(qImgList[i]);
                    question1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent in = new Intent(context, BigImageActivity.class);
                            in.putExtra("path",(String)v.getTag());
                            context.startActivity(in);
                        }
                    });
                    time1.setText(s);
                    GlideImageLoader.glideLoader(context, ConsultListActivity.headImg, R.mipmap.head_error, R.mipmap.default_img, head, 0);
                    layout.addView(viewImg);
                }
            }
        }
        //医生回复数据
        List<CourseReplyEntity> replyList = item.getReplyList();
        // A null reply list leaves only the question bubbles.
        if(replyList != null){
            for (int i = 0; i < replyList.size(); i++) {
                CourseReplyEntity entity = replyList.get(i);
                String imageList = entity.getImageList();
                // A reply with a null or empty imageList is shown as a text bubble.
                if (TextUtils.isEmpty(imageList) || "".equals(imageList)) { //文字
                    View viewText = View.inflate(context, R.layout.item_consult_answser, null);
                    TextView answer = (TextView) viewText.findViewById(R.id.consult_answer_answer);
                    TextView time1 = (TextView) viewText.findViewById(R.id.consult_answer_time);
                    answer.setText(entity.getContent());
                    // Reply times are shown exactly as the entity's string, not formatted like the
                    // question time.
                    time1.setText(entity.getCreateTime());
                    layout.addView(viewText);
                } else {
                    String[] imageArr = imageList.split(",");
                    // As with the question, only the first attachment decides voice versus images.
                    if ("amr".equals(FileUtils.getFileExtension(imageArr[0]))) {//音频
                        View viewVoice = View.inflate(context, R.layout.item_consult_voice_answer, null);
                        LinearLayout llAnswer = (LinearLayout) viewVoice.findViewById(R.id.ll_answer);
                        TextView answer = (TextView) viewVoice.findViewById(R.id.consult_answer_answer);
                        TextView time1 = (TextView) viewVoice.findViewById(R.id.consult_answer_time);
                        // Tagged so the cleanup on the next bind releases it, just like the
                        // question's voice bubble.
                        viewVoice.setTag(getVoiceDuration(imageArr[0], answer, llAnswer));
                        time1.setText(entity.getCreateTime());
                        layout.addView(viewVoice);
                    } else { //图片
                        // Each reply image gets its own bubble, all carrying the reply's time.
                        for (int j = 0; j < imageArr.length; j++) {
                            View viewImg = View.inflate(context, R.layout.item_consult_answser_img, null);
                            ImageView img = (ImageView) viewImg.findViewById(R.id.consult_answer_answer_img);
                            TextView time1 = (TextView) viewImg.findViewById(R.id.consult_answer_time);
                            // Reply images are loaded from imageArr as given, with no host prefix,
                            // and the same string goes to BigImageActivity.
                            Glide.with(context)
                                    .load(imageArr[j])
                                    .error(R.mipmap.netwrok_error_tips)
                                    .placeholder(R.mipmap.zhaopian500)
                                    .override(100, 100)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(img);
                            img.setTag(imageArr[j]);
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent in = new Intent(context, BigImageActivity.class);
                                    in.putExtra("path",(String)v.getTag());
                                    context.startActivity(in);
                                }
                            });
                            time1.setText(entity.getCreateTime());
                            layout.addView(viewImg);
                        }
                    }
                }
            }
        }
        /*订单状态 id:consult_comment_alreadyreply*/
        String status = item.getCurrentStatus();
        // currentStatus must be numeric text; null or anything non-numeric makes parseInt throw
        // NumberFormatException.
        switch (Integer.parseInt(status)) {
            // Only unpaid orders show the delete, change and pay buttons.
            case -1 ://未付费
                helper.setVisible(R.id.consult_comment_comment, false);
                helper.setText(R.id.consult_comment_alreadyreply, "未付费");
                helper.setVisible(R.id.consult_comment_delete, true);
                helper.setVisible(R.id.consult_comment_change, true);
                helper.setVisible(R.id.consult_comment_pay, true);
                break;
            case 0: //待回复
                helper.setVisible(R.id.consult_comment_delete, false);
                helper.setVisible(R.id.consult_comment_change, false);
                helper.setVisible(R.id.consult_comment_pay, false);
                helper.setVisible(R.id.consult_comment_comment, false);
                helper.setText(R.id.consult_comment_alreadyreply, "待回复");
                break;
            case 1://已回复
                helper.setVisible(R.id.consult_comment_delete, false);
                helper.setVisible(R.id.consult_comment_change, false);
                helper.setVisible(R.id.consult_comment_pay, false);
                helper.setVisible(R.id.consult_comment_comment, false);

                helper.setText(R.id.consult_comment_alreadyreply, "已回复");
                break;
            // Status 2 is the only case that can show the comment button, and only while
            // reviewStatus is not 1. For example, status 2 with reviewStatus 0 shows it.
            case 2: //已回复
                helper.setVisible(R.id.consult_comment_delete, false);
                helper.setVisible(R.id.consult_comment_change, false);
                helper.setVisible(R.id.consult_comment_pay, false);
                if(item.getReviewStatus()==1){//评论过
                    helper.setVisible(R.id.consult_comment_comment, false);
                }else{
                    helper.setVisible(R.id.consult_comment_comment, true);
                }
                helper.setText(R.id.consult_comment_alreadyreply, "已回复");
                break;
            // Case 3 falls through to case 4, so both show 已退回 with every button hidden.
            case 3: //已退回
            case 4:
                helper.setVisible(R.id.consult_comment_delete, false);
                helper.setVisible(R.id.consult_comment_change, false);
                helper.setVisible(R.id.consult_comment_pay, false);
                helper.setVisible(R.id.consult_comment_comment, false);
                helper.setText(R.id.consult_comment_alreadyreply, "已退回");
                break;
        }
    }

    /**
     * This builds a MediaPlayer for the clip at host + url and prepares it asynchronously. The
     * duration text and the click-to-play listener are set only once it is prepared. If
     * setDataSource fails, the error is printed and the text and click stay unset. Returns the
     * player.
     */
    private MediaPlayer getVoiceDuration(final String url, final TextView tv, final LinearLayout ll) {
        // Final so that the click listener set after preparation starts this same player.
        final MediaPlayer mp = new MediaPlayer();
        try {
            // setDataSource has to come before prepareAsync in MediaPlayer's state order. If it
            // throws, prepareAsync and the listener are both skipped.
            mp.setDataSource(JDHttpClient.getHost() + url);
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // getDuration is in milliseconds and integer division truncates, so 4800 ms
                    // shows as 4''.
                    int t = mp.getDuration() / 1000;
                    tv.setText(t+"''");
                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Playback starts only when the bubble's container is tapped.
                            mp.start();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player is returned even after a failure, so the caller's tag and the later release
        // still cover it.
        return mp;
    }
}
