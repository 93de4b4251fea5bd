/*
 * Fills the doctor grid cells of item_consult_doctor_grid from a DoctorEntity. Name, title, price,
 * hospital, skills and review count go in as text, with a star rating on the RatingBar. The photo
 * comes through GlideImageLoader from the server host plus imgUrl, and the tv_asked marker appears
 * when consultation is 1.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.DoctorEntity;
import com.ralvovo.gulou.loader.GlideImageLoader;
import com.ralvovo.gulou.http.JDHttpClient;

import java.util.List;

public class DoctorListAdapter extends BaseQuickAdapter<DoctorEntity, BaseViewHolder> {
    private Context context;
    private List<DoctorEntity>  data;

    public DoctorListAdapter(Context context,List<DoctorEntity> data) {
        super(R.layout.item_consult_doctor_grid, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DoctorEntity item) {
        helper.setText(R.id.tv_name,item.getRealName());
        helper.setText(R.id.tv_docTitle,item.getDoctorRole());
        helper.setText(R.id.tv_price,item.getDocPrice());
        helper.setText(R.id.tv_hos,item.getHospitalName());
        // The last character of goodProject is cut off, so "A,B," shows as "A,B"; a null or empty
        // value shows nothing.
        helper.setText(R.id.tv_goodskills,item.getGoodProject()!=null&&!"".equals(item.getGoodProject())?item.getGoodProject().substring(0,item.getGoodProject().length()-1):"");
        helper.setText(R.id.tv_judgecount,item.getReviewNum()+"条");
        GlideImageLoader.glideLoader(context,JDHttpClient.getHost()+item.getImgUrl(), R.mipmap.head_error, R.mipmap.default_img, (ImageView) helper.getView(R.id.iv_pic),0);
        RatingBar ratingBar = helper.getView(R.id.rating_view);
        ratingBar.setRating(item.getReviewStar());
        // Visibility is set in both branches, so a recycled cell never keeps another doctor's
        // marker.
        if(item.getConsultation()==1){
            helper.setVisible(R.id.tv_asked,true);
        }else{
            helper.setVisible(R.id.tv_asked,false);
        }
    }

}
