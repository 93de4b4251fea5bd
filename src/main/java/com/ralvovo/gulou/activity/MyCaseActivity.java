package com.ralvovo.gulou.activity;

import butterknife.BindView;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

/**
 * 我的病历: the bound patient's case (chief complaint, history, children, menstruation), kept by the
 * hospital information system under the user's visit card (getCase.do); its rows are the keys given to
 * super, in order.
 */
public class MyCaseActivity extends CoupleRecordActivity {
    @BindView(R.id.item_name)
    PreferenceRightDetailView itemName;
    @BindView(R.id.item_zhusu)
    PreferenceRightDetailView itemZhusu;
    @BindView(R.id.item_medical_history)
    PreferenceRightDetailView itemMedicalHistory;
    @BindView(R.id.item_intermarriage)
    PreferenceRightDetailView itemInterMarriage;
    @BindView(R.id.item_exist_children)
    PreferenceRightDetailView itemExistChildren;
    @BindView(R.id.item_adopted_children)
    PreferenceRightDetailView itemAdoptedChildren;
    @BindView(R.id.item_end_time)
    PreferenceRightDetailView itemEndTime;
    @BindView(R.id.item_menarche)
    PreferenceRightDetailView itemMenarche;
    @BindView(R.id.item_menstrual_cycle)
    PreferenceRightDetailView itemMenstrualCycle;

    public MyCaseActivity() {
        super(R.layout.activity_my_case, "我的病历", "HospitalWebService/HISAPI/getCase.do",
                "name", "zhusu", "medicalHistory", "interMarriage", "existChildren", "adoptedChildren", "endTime",
                "menarche", "menstrualCycle");
    }

    @Override
    PreferenceRightDetailView[] rows() {
        return new PreferenceRightDetailView[]{itemName, itemZhusu, itemMedicalHistory, itemInterMarriage, itemExistChildren, itemAdoptedChildren,
                itemEndTime, itemMenarche, itemMenstrualCycle};
    }
}
