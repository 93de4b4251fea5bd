/*
 * Shows one doctor's profile above a paged list of that doctor's reviews, with a button to start a
 * consultation. onCreate reads the doctor from the intent and puts a header row built from it into
 * dataSource before the adapter exists. It then binds the views and sets up a two-layout adapter
 * whose key and view-id maps are keyed by layout id. initDataSource fetches one page of reviews
 * per call, first at start and then on each load-more. A successful response appends one row per
 * review, refreshes the list and advances mPage. Each row is a map whose itemType (1 for the
 * header, 0 for a review) equals the index of its layout in RESOUCE.
 */
package com.ralvovo.gulou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.adapter.SocialStreamAdapter;
import com.ralvovo.gulou.bean.BaseBean;
import com.ralvovo.gulou.bean.DoctorEntity;
import com.ralvovo.gulou.bean.ReviewDao;
import com.ralvovo.gulou.bean.ReviewEntity;
import com.ralvovo.gulou.http.JDHttpClient;
import com.ralvovo.gulou.http.JDHttpResponseHandler;
import com.ralvovo.gulou.utils.JDUtils;
import com.ralvovo.gulou.utils.imageloader.ImageLoaderUtils;
import com.ralvovo.gulou.widget.FanrRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生详情
 * 
 */
public class DoctorActivity extends BaseActivity {

	/**
	 * Layout ids by row type: index 0 is a review row and index 1 the doctor header; the from/to
	 * maps in onCreate are keyed by these ids.
	 */
	private static final int[] RESOUCE = { R.layout.item_review,R.layout.item_header_doc };
	/**
	 * Keys of a review row map, paired position by position with the view ids in ITEM_CONTENT_TO.
	 */
	private static final String[] ITEM_CONTENT_FROM = { "name", "discribe",
			"other" };
	private static final int[] ITEM_CONTENT_TO = { R.id.phone_name,
			R.id.describe_tv, R.id.other_rating };

	/**
	 * Keys of the header row map written by addHeadView; the i-th key fills the i-th view in
	 * ITEM_HEADER_TO, so both arrays must keep the same length and order.
	 */
	private static final String[] ITEM_HEADER_FROM = { "picture", "doctorName",
			"position", "hospitalName", "replyCounts", "price", "goodSkill",
			"judgeCount", "judgeStarCount", "doctorProduce" };

	private static final int[] ITEM_HEADER_TO = { R.id.headimg,
			R.id.tv_docname, R.id.doctitle_tv, R.id.hos_lable,
			R.id.reply_count, R.id.reply_fee, R.id.good_skills,
			R.id.userre_view, R.id.rating_view, R.id.brife_tv };
	@BindView(R.id.review_lv)
	public FanrRefreshListView reviewLv;
    @BindView(R.id.tv_consult)
	public TextView tvConsult;

	private SocialStreamAdapter mAdapter;

	/**
	 * Next page to request, starting at 1; it rises only after a successful response, so a failed
	 * request leaves the same page for the next call.
	 */
	private int mPage = 1;
	private int mPageSzie = 20;
	private ReviewDao mReviewDao;

	private List<ReviewEntity> list;

	private DoctorEntity doctor;

	/**
	 * Backing list shared with the adapter: the header goes in first at index 0, and review rows
	 * are appended after it.
	 */
	List<Map<String, Object>> dataSource = new ArrayList<Map<String, Object>>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doctor = (DoctorEntity) getIntent().getSerializableExtra("KEY_CURRENT_DOCTOR");
		// Without a doctor there is nothing to show or to ask.
		if (doctor == null) {
			finish();
			return;
		}
		// Runs before the adapter is created so the header is the first row; addHeadView
		// dereferences doc, which the null check above guards.
		addHeadView(doctor);
		setContentView(R.layout.activity_doctor);
		ButterKnife.bind(this);
		showCustomView("TOPTITLE",
				getResources().getString(R.string.title_activity_doctor_infor),
				true, false);

		HashMap<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
		fromMap.put(RESOUCE[0], ITEM_CONTENT_FROM);
		fromMap.put(RESOUCE[1], ITEM_HEADER_FROM);
		HashMap<Integer, int[]> toMap = new HashMap<Integer, int[]>();
		toMap.put(RESOUCE[0], ITEM_CONTENT_TO);
		toMap.put(RESOUCE[1], ITEM_HEADER_TO);

		// 定义适配器
		mAdapter = new SocialStreamAdapter(this, dataSource, RESOUCE, fromMap,
				toMap, 0 , 0, ImageLoaderUtils.headDisplayOpts);
		reviewLv.setAdapter(mAdapter);
		// Enables load-more; the response handler switches it to no-more once the last page has
		// arrived.
		reviewLv.setCanLoadMore(true);

		if (doctor != null) {
			// The first call fetches page 1.
			initDataSource();
		}

		// Each load-more fetches the next page using the current mPage.
		reviewLv.setOnLoadMoreListener(new FanrRefreshListView.OnLoadMoreListener() {
			public void loadMore() {
				initDataSource();
			}
		});

		tvConsult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the doctor's name, id, role and price to AskActivity, then finishes, so
				// going back does not return here.
				Intent intent = new Intent(DoctorActivity.this,
						AskActivity.class);
				intent.putExtra("doctorName", doctor.getRealName());
				intent.putExtra("doctorId", doctor.getDoctorId());
				intent.putExtra("position", doctor.getDoctorRole());
				intent.putExtra("price", doctor.getDocPrice());
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initDataSource() {
		// Requests page mPage of mPageSzie reviews for this doctor.
		JDHttpClient.getInstance().requestDocReview(this,
				doctor.getDoctorId(), mPage, mPageSzie, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {}) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()){
					// The payload arrives as a JSON string inside BaseBean and is parsed into a
					// ReviewDao here.
					mReviewDao = JSON.parseObject(result.getData(),ReviewDao.class);
                    if (mReviewDao.getList() != null) {
                        list = mReviewDao.getList();
                        initView();
                    }
                    // More pages remain only if mPage is below the reported page count and the
                    // server also flags a next page; e.g. with pages=3, the response for page 3
                    // stops loading and hides the footer.
                    if (mPage < mReviewDao.getPages() && mReviewDao.isHasNextPage()) {
                        reviewLv.onLoadComplete();
                    } else {
                        reviewLv.onLoadCompleteNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
                    }
                    // Advances even when the page carried no list, so the next request moves on to
                    // the following page.
                    mPage++;
                }
            }
        });
	}
	public void initView() {

		// list holds only the latest page, so its rows are appended after those already shown, and
		// the adapter is refreshed once at the end.
		for (int i = 0; i < list.size(); i++) {
			addreviewToList(list.get(i));
		}
		mAdapter.notifyDataSetChanged();
	}

	// 添加头部信息
	private void addHeadView(DoctorEntity doc) {
		Map<String, Object> showMap = new HashMap<String, Object>();

		showMap.put(ITEM_HEADER_FROM[0], JDUtils.getRemoteImagePath(doc.getImgUrl()));
		showMap.put(ITEM_HEADER_FROM[1], doc.getRealName());
		showMap.put(ITEM_HEADER_FROM[2], doc.getDoctorRole());
		showMap.put(ITEM_HEADER_FROM[3], doc.getHospitalName());

		// The reply count is shown as the number with a suffix appended.
		showMap.put(ITEM_HEADER_FROM[4], doc.getReplyCount()+"次");
		showMap.put(ITEM_HEADER_FROM[5], doc.getDocPrice());
		// Drops the last character of goodProject, e.g. "A,B," becomes "A,B"; Math.max turns an
		// empty string into substring(0,0) rather than (0,-1). A null value shows a fixed default
		// specialty.
		showMap.put(ITEM_HEADER_FROM[6], doc.getGoodProject() == null ? "不孕不育" : doc
				.getGoodProject().substring(0, Math.max(0, doc.getGoodProject().length()-1)));
		showMap.put(ITEM_HEADER_FROM[7], "用户评价：(" + doc.getReviewNum() + ")");
		showMap.put(ITEM_HEADER_FROM[8], doc.getReviewStar());

		showMap.put(ITEM_HEADER_FROM[9], doc.getBrif());
		// Marks the header row.
		showMap.put("itemType", 1);
		dataSource.add(showMap);
	}

	// 添加content中的数据
	private void addreviewToList(ReviewEntity reviewEntity) {
		Map<String, Object> showMap = new HashMap<String, Object>();
		showMap.put(ITEM_CONTENT_FROM[0], reviewEntity.getPatientAccount());
		showMap.put(ITEM_CONTENT_FROM[1], reviewEntity.getReviewContent());
		showMap.put(ITEM_CONTENT_FROM[2], reviewEntity.getReviewCount());
		// Marks a review row.
		showMap.put("itemType", 0);
		dataSource.add(showMap);
	}

	public void onResume() {
		super.onResume();
		// Reports page start and session resume to Umeng analytics; onPause ends the page under
		// the same name, and the two names must match.
		MobclickAgent.onPageStart("医生详情"); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("医生详情");
		MobclickAgent.onPause(this);
	}

}
