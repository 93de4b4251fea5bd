/*
 * Robolectric tests covering doctor browsing and search, asking a question with images, the
 * voice-and-image consult form, the consult lists by status with paging and row actions, reviews
 * and feedback, and followed doctors. Every test starts signed in and builds screens directly,
 * following launches with next and waitStarted instead of a real activity stack. List contents are
 * read through rows, which casts the adapter to BaseQuickAdapter, so each list checked must use
 * that adapter. Payment never runs: a test either stops at the PaymentSelectionActivity intent or
 * posts a PayResultEvent on the default EventBus itself.
 */
package com.ralvovo.gulou.consult;

import static com.ralvovo.gulou.consult.ConsultSupport.app;
import static com.ralvovo.gulou.consult.ConsultSupport.next;
import static com.ralvovo.gulou.consult.ConsultSupport.settle;
import static com.ralvovo.gulou.consult.ConsultSupport.startLoggedIn;
import static com.ralvovo.gulou.consult.ConsultSupport.waitFor;
import static com.ralvovo.gulou.consult.ConsultSupport.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.AskActivity;
import com.ralvovo.gulou.activity.AttentDoctorListActivity;
import com.ralvovo.gulou.activity.BigImageActivity;
import com.ralvovo.gulou.activity.ConsultListActivity;
import com.ralvovo.gulou.activity.DocFeedBackActivity;
import com.ralvovo.gulou.activity.DoctorActivity;
import com.ralvovo.gulou.activity.FeedBackActivity;
import com.ralvovo.gulou.activity.MainActivity;
import com.ralvovo.gulou.activity.PaymentSelectionActivity;
import com.ralvovo.gulou.activity.consultDoc;
import com.ralvovo.gulou.bean.ConsultBean;
import com.ralvovo.gulou.bean.CourseEntity;
import com.ralvovo.gulou.bean.DoctorEntity;
import com.ralvovo.gulou.bean.DoctorBean;
import com.ralvovo.gulou.fragment.consult.AllConsultListFragment;
import com.ralvovo.gulou.fragment.consult.RepliedConsultListFragment;
import com.ralvovo.gulou.fragment.consult.UnpayFragment;
import com.ralvovo.gulou.fragment.consult.WaitConsultListFragment;
import com.ralvovo.gulou.fragment.consult.WithdrawConsultListFragment;
import com.ralvovo.gulou.fragment.group.ConsulationFragment;
import com.ralvovo.gulou.fragment.index.ConsultFragment;
import com.ralvovo.gulou.notification.PayResultEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** G12-G17: doctors, asking, the voice consult, the consult lists, feedback, followed doctors. */
@RunWith(RobolectricTestRunner.class)
public class ConsultJobsTest {

    @Before
    public void servers() throws Exception {
        // Each test relies on the signed-in state set here, such as the patient name 张晓 that the
        // ask screen fills in.
        startLoggedIn();
    }

    /**
     * Builds the extras AskActivity reads, with a fixed position. Price is text, such as "30", or
     * "免费" for a free doctor.
     */
    private static Intent askIntent(String doctorId, String name, String price) {
        return new Intent(app(), AskActivity.class).putExtra("doctorId", doctorId).putExtra("doctorName", name)
                .putExtra("position", "主任医师").putExtra("price", price);
    }

    /** What the image selector hands back: one picture file. */
    private static Intent picked() throws Exception {
        // Writes a few bytes headed by the PNG signature into the cache folder. The path is
        // returned in a one-item "result" list, the form the ask screens read from the selector's
        // answer.
        File f = new File(app().getCacheDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        return new Intent().putStringArrayListExtra("result", paths);
    }

    /**
     * Sets the text of the EditText with this id under root. A view of any other type fails the
     * cast.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rows(RecyclerView list) {
        // Unchecked cast: any adapter that is not a BaseQuickAdapter throws ClassCastException.
        // getData is the adapter's backing list, so its size counts loaded rows, not laid-out
        // views.
        return ((BaseQuickAdapter<Object, ?>) list.getAdapter()).getData();
    }

    @Test
    public void g12_doctorsTabSearchDoctorAndAsk() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getNavTab().setTabCurrenItem(MainActivity.TAB_DOCTORS);
        // After the tab switch, the current fragment is a ConsultFragment. Its view holds both the
        // doctor grid and the search results.
        View tab = ((ConsultFragment) main.getCurFragment()).getView();
        final RecyclerView doctors = (RecyclerView) tab.findViewById(R.id.gv_doctors);
        waitFor("doctors", () -> doctors.getChildCount() > 0);
        ((EditText) main.getSearchView()).setText("陈静");
        final RecyclerView found = (RecyclerView) tab.findViewById(R.id.search_rv);
        // A name typed in the main search box yields one match and hides the refresh layout that
        // holds the grid.
        waitFor("search", () -> rows(found).size() == 1);
        assertEquals(View.GONE, tab.findViewById(R.id.refresh_layout).getVisibility());
        ((EditText) main.getSearchView()).setText("");
        // The search box is cleared just before this tap. Tapping the first grid row then starts
        // DoctorActivity.
        doctors.getChildAt(0).performClick();
        Intent detail = waitStarted(main, DoctorActivity.class);

        final DoctorActivity doctor = Robolectric.buildActivity(DoctorActivity.class, detail).setup().get();
        // reviewLv and tvConsult are read as fields of the activity. The wait asks for more than
        // one review item.
        waitFor("reviews", () -> doctor.reviewLv.getAdapter().getCount() > 1);
        doctor.tvConsult.performClick();
        Intent ask = next(doctor);
        assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
        // The first doctor, 王敏, passes its price through unchanged as 30.
        assertEquals("王敏", ask.getStringExtra("doctorName"));
        assertEquals("30", ask.getStringExtra("price"));

        // the other doctor page (price in cents) asks the same way
        DoctorBean bean = new DoctorBean();
        bean.setId("D2");
        bean.setRealName("陈静");
        // docRole "2" becomes the position 副主任医师 in the asking intent below.
        bean.setDocRole("2");
        // Skill ids 9 and 10 are shown as their names joined by a comma.
        bean.setGoodProject("9,10");
        // Price is in cents on this page, so 2000 reaches the intent as 20.00.
        bean.setPrice("2000");
        consultDoc page = Robolectric.buildActivity(consultDoc.class,
                new Intent(app(), consultDoc.class).putExtra("KEY_CURRENT_DOCTOR", bean)).setup().get();
        assertEquals("促排卵,腹腔镜", ((TextView) page.findViewById(R.id.tv_doctor_m)).getText().toString());
        page.findViewById(R.id.inmicom).performClick();
        Intent quick = next(page);
        assertEquals("D2", quick.getStringExtra("doctorId"));
        assertEquals("副主任医师", quick.getStringExtra("position"));
        assertEquals("20.00", quick.getStringExtra("price"));

        // a doctor without skills opens on both pages
        bean.setGoodProject(null);
        // A null goodProject gives an empty skill line rather than an error.
        consultDoc bare = Robolectric.buildActivity(consultDoc.class,
                new Intent(app(), consultDoc.class).putExtra("KEY_CURRENT_DOCTOR", bean)).setup().get();
        assertEquals("", ((TextView) bare.findViewById(R.id.tv_doctor_m)).getText().toString());
        DoctorEntity plain = new DoctorEntity();
        plain.setDoctorId("D1");
        plain.setRealName("王敏");
        plain.setGoodProject("");
        // DoctorActivity must also open with an empty skill string. settle lets its pending loads
        // run out, with no assertion on them.
        Robolectric.buildActivity(DoctorActivity.class,
                new Intent(app(), DoctorActivity.class).putExtra("KEY_CURRENT_DOCTOR", plain)).setup();
        settle();
    }

    @Test
    public void g13_askWithAnImageThenPay() throws Exception {
        final AskActivity ask = Robolectric.buildActivity(AskActivity.class, askIntent("D1", "王敏", "30")).setup().get();
        // The patient name field starts out filled with the signed-in user's name.
        assertEquals("张晓", ((EditText) ask.findViewById(R.id.et_patname)).getText().toString());
        // single() starts the image selector. Its intent is then answered with the picked file.
        ask.single();
        shadowOf(ask).receiveResult(next(ask), Activity.RESULT_OK, picked());
        final RecyclerView images = (RecyclerView) ask.findViewById(R.id.gridView);
        // The image list holds two entries once the picked file's upload has finished.
        waitFor("upload", () -> rows(images).size() == 2);
        type(ask.getWindow().getDecorView(), R.id.ask_age, "28");
        type(ask.getWindow().getDecorView(), R.id.et_content, "孕20周，可以运动吗？");
        // Submitting a paid question starts payment with the new consult's id, which begins with
        // C, and the same price.
        ask.findViewById(R.id.tv_consult).performClick();
        Intent pay = waitStarted(ask, PaymentSelectionActivity.class);
        assertTrue(pay.getStringExtra("objectId").startsWith("C"));
        assertEquals("30", pay.getStringExtra("price"));
    }

    /** Free doctors skip payment; an edit updates the consult and returns 200. */
    @Test
    public void g13_priceAgeAndEditBranches() throws Exception {
        // A price of 免费 skips payment and goes straight to the consult list.
        AskActivity free = Robolectric.buildActivity(AskActivity.class, askIntent("D3", "刘洋", "免费")).setup().get();
        type(free.getWindow().getDecorView(), R.id.et_content, "产后复查时间？");
        type(free.getWindow().getDecorView(), R.id.ask_age, "30");
        free.findViewById(R.id.tv_consult).performClick();
        waitStarted(free, ConsultListActivity.class);

        // With "change" set, the screen updates consult C3 instead of creating one. It then
        // finishes with result code 200 rather than opening payment.
        final AskActivity edit = Robolectric.buildActivity(AskActivity.class, askIntent("D4", "赵", "40")
                .putExtra("change", true).putExtra("objectId", "C3").putExtra("content", "旧问题")).setup().get();
        type(edit.getWindow().getDecorView(), R.id.ask_age, "75");
        edit.findViewById(R.id.tv_consult).performClick();
        waitFor("update", edit::isFinishing);
        assertEquals(200, shadowOf(edit).getResultCode());
    }

    @Test
    public void g14_voiceAndImageConsultThenPaid() throws Exception {
        // The controller is kept so that the activity can be destroyed at the end of the test.
        ActivityController<AskActivity> controller = Robolectric.buildActivity(AskActivity.class, askIntent("D2", "陈静", "20")).setup();
        final AskActivity host = controller.get();
        ConsulationFragment form = new ConsulationFragment();
        // The form is hosted on the ask activity only as a container. commitNow attaches it and
        // creates its view at once, so getView is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        View v = form.getView();
        View voice = v.findViewById(R.id.voice);
        // A down event followed by an up event 500 ms later records one clip. Its path must end in
        // .amr, and the upload then toasts "success".
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(ConsulationFragment.recoderPath.endsWith(".amr"));
        waitFor("voice upload", () -> "success".equals(ShadowToast.getTextOfLatestToast()));

        // Single() starts the selector. After one picked picture, the form's GridView adapter
        // counts two items.
        form.Single();
        shadowOf(host).receiveResult(next(host), Activity.RESULT_OK, picked());
        assertEquals(2, ((android.widget.GridView) v.findViewById(R.id.gridView)).getAdapter().getCount());
        type(v, R.id.et_content, "B超报告请看图");
        v.findViewById(R.id.btn_submit).performClick();
        Intent pay = waitStarted(host, PaymentSelectionActivity.class);
        assertTrue(pay.getStringExtra("objectId").startsWith("C"));

        // A successful PayResultEvent for this consult's id makes the host open
        // ConsultListActivity and finish.
        EventBus.getDefault().post(new PayResultEvent("T1", "AlyPay", "T1", "success", pay.getStringExtra("objectId")));
        assertEquals(ConsultListActivity.class.getName(), next(host).getComponent().getClassName());
        assertTrue(host.isFinishing());
        controller.destroy(); // the form leaves the EventBus with its view

        // the consult holds the recording, then the image; its row's clip player is released when the row is bound again
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer created from here on, so the rows' clip players
        // can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final RecyclerView all = list(Robolectric.buildActivity(ConsultListActivity.class).setup().get(), AllConsultListFragment.class);
        waitFor("the voice consult", () -> rows(all).size() > 0);
        // Waits until row 0 is bound, which creates its player.
        row(all, 0);
        String sent = ((CourseEntity) rows(all).get(0)).getImageList();
        // The recording is listed before the image, each as an upload path followed by a comma.
        assertTrue(sent, sent.matches("/attached/upload/\\w+\\.amr,/attached/upload/\\w+\\.jpg,"));
        all.getAdapter().notifyDataSetChanged();
        // END is the state a player reaches after release, so rebinding must release at least one
        // earlier player.
        waitFor("bound again", () -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    }

    /**
     * Returns the list inside the first fragment of the given class. If no fragment matches, the
     * test fails with that class's simple name.
     */
    private static RecyclerView list(ConsultListActivity a, Class<? extends Fragment> tab) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.consult_list_recycler);
        }
        throw new AssertionError(tab.getSimpleName());
    }

    private static View row(final RecyclerView list, final int position) throws Exception {
        // A view holder exists only once the row is laid out, so the wait comes before the lookup.
        waitFor("row", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void g15_consultListsByStatusWithRowActions() throws Exception {
        final ConsultListActivity a = Robolectric.buildActivity(ConsultListActivity.class).setup().get();
        // Each status tab holds its own list: three consults in all, and one each in unpaid,
        // waiting and replied.
        final RecyclerView all = list(a, AllConsultListFragment.class), unpaid = list(a, UnpayFragment.class),
                waiting = list(a, WaitConsultListFragment.class), replied = list(a, RepliedConsultListFragment.class);
        waitFor("lists", () -> rows(all).size() == 3 && rows(unpaid).size() == 1 && rows(waiting).size() == 1 && rows(replied).size() == 1);
        settle(); // the withdrawn list's answer too
        assertEquals(0, rows(list(a, WithdrawConsultListFragment.class)).size());

        View unpaidRow = row(unpaid, 0);
        // The unpaid row reads 未付费 and hides the review button. Its pay button pays consult C3.
        assertEquals("未付费", ((TextView) unpaidRow.findViewById(R.id.consult_comment_alreadyreply)).getText().toString());
        assertTrue(unpaidRow.findViewById(R.id.consult_comment_comment).getVisibility() != View.VISIBLE);
        unpaidRow.findViewById(R.id.consult_comment_pay).performClick();
        Intent pay = next(a);
        assertEquals(PaymentSelectionActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("C3", pay.getStringExtra("objectId"));

        View repliedRow = row(replied, 0);
        // A replied row hides its pay button and offers a review through FeedBackActivity instead.
        assertTrue(repliedRow.findViewById(R.id.consult_comment_pay).getVisibility() != View.VISIBLE);
        repliedRow.findViewById(R.id.consult_comment_comment).performClick();
        assertEquals(FeedBackActivity.class.getName(), next(a).getComponent().getClassName());

        // Tapping a waiting consult's image starts BigImageActivity with the image path. Building
        // that screen checks that it opens.
        row(waiting, 0).findViewById(R.id.consult_question_question_img).performClick();
        Intent big = next(a);
        assertEquals("/attached/images/c2.png", big.getStringExtra("path"));
        Robolectric.buildActivity(BigImageActivity.class, big).setup();

        // Delete first asks in a dialog. Confirming it toasts 已删除此咨询.
        unpaidRow.findViewById(R.id.consult_comment_delete).performClick();
        waitFor("confirm", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        waitFor("deleted", () -> "已删除此咨询".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pages of 5: seven consults come in two pages, and no third page is asked for. */
    @Test
    public void g15_listPagesByFive() throws Exception {
        // Four new consults are added to the three listed in the other list test, giving seven.
        for (int i = 0; i < 4; i++) {
            AskActivity ask = Robolectric.buildActivity(AskActivity.class, askIntent("D1", "王敏", "30")).setup().get();
            type(ask.getWindow().getDecorView(), R.id.ask_age, "28");
            type(ask.getWindow().getDecorView(), R.id.et_content, "问题" + i);
            ask.findViewById(R.id.tv_consult).performClick();
            waitStarted(ask, PaymentSelectionActivity.class);
        }
        ConsultListActivity a = Robolectric.buildActivity(ConsultListActivity.class).setup().get();
        final RecyclerView all = list(a, AllConsultListFragment.class);
        // The first answer holds five of the seven consults.
        waitFor("first page", () -> rows(all).size() == 5);
        // Scrolling is repeated far past the second page, so any extra load would show up in the
        // final count.
        for (int i = 0; i < 20; i++) {
            // scrolling to the end binds the load-more footer, which asks for the next page
            all.scrollToPosition(all.getAdapter().getItemCount() - 1);
            waitFor("idle", () -> true);
            settle();
        }
        assertEquals(7, rows(all).size());
        // The newest consult comes first: 问题3 was created last.
        assertEquals("问题3", ((CourseEntity) rows(all).get(0)).getContent());
    }

    @Test
    public void g16_reviewAndFeedbackOnAConsult() throws Exception {
        CourseEntity c1 = new CourseEntity();
        c1.setId("C1");
        c1.setDoctorId("D1");
        c1.setDoctorName("王敏");
        c1.setContent("孕12周，NT检查需要空腹吗？");
        // FeedBackActivity reads the consult from the "data" extra. Only its id, doctor and
        // content are set here.
        final FeedBackActivity review = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(app(), FeedBackActivity.class).putExtra("data", c1)).setup().get();
        // With no review text, submitting is refused with a toast and the screen stays open.
        review.findViewById(R.id.consult_sub_submit).performClick();
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.consult_sub_rat)).setRating(4);
        type(review.getWindow().getDecorView(), R.id.consult_sub_edit, "解答很清楚");
        review.findViewById(R.id.consult_sub_submit).performClick();
        // A sent review finishes the screen with result code 200.
        waitFor("review", review::isFinishing);
        assertEquals(200, shadowOf(review).getResultCode());

        ConsultBean bean = new ConsultBean();
        bean.setId("C1");
        // DocFeedBackActivity reads a ConsultBean from "consultBean". A rating plus text sends it,
        // and it finishes with RESULT_OK.
        final DocFeedBackActivity feedback = Robolectric.buildActivity(DocFeedBackActivity.class,
                new Intent(app(), DocFeedBackActivity.class).putExtra("consultBean", bean)).setup().get();
        ((RatingBar) feedback.findViewById(R.id.ratingBar1)).setRating(5);
        type(feedback.getWindow().getDecorView(), R.id.content_et, "谢谢医生");
        feedback.findViewById(R.id.btn_sendMsg).performClick();
        waitFor("feedback", feedback::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }

    @Test
    public void g17_followedDoctors() throws Exception {
        AttentDoctorListActivity a = Robolectric.buildActivity(AttentDoctorListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.attendDoc_rv);
        // Waits for both the data and the laid-out children, because getChildAt reads views.
        waitFor("followed", () -> rows(list).size() == 2 && list.getChildCount() > 0);
        assertEquals("王敏", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // one doctor a page: scrolled to the end, the second page loads
        ActivityController<AttentDoctorListActivity> paged = Robolectric.buildActivity(AttentDoctorListActivity.class);
        // pageSize is private, so it is set by reflection on the activity before setup. The first
        // load then already uses pages of one.
        Field pageSize = AttentDoctorListActivity.class.getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        pageSize.setInt(paged.get(), 1);
        final RecyclerView one = (RecyclerView) paged.setup().get().findViewById(R.id.attendDoc_rv);
        waitFor("page 1", () -> rows(one).size() == 1);
        // Scrolling to position 1 goes past the single loaded row, which loads the second page.
        one.scrollToPosition(1);
        waitFor("page 2", () -> rows(one).size() == 2);
    }
}
