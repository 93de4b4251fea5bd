/*
 * Shows the bound patient's archive as twelve detail rows. The constructor hands
 * CoupleRecordActivity the layout, the title, the endpoint path and twelve field keys. rows()
 * gives back the twelve bound row views in the same order as those keys.
 */
package com.ralvovo.gulou.activity;

import butterknife.BindView;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.widget.PreferenceRightDetailView;

/**
 * 我的档案: the bound patient's archive, kept by the hospital information system under the user's
 * visit card (getArchive.do); its rows are the keys given to super, in order.
 */
public class MyArchivesActivity extends CoupleRecordActivity {
    @BindView(R.id.item_name)
    PreferenceRightDetailView itemName;
    @BindView(R.id.item_id_card)
    PreferenceRightDetailView itemIdCard;
    @BindView(R.id.item_birthPlace)
    PreferenceRightDetailView itemBirthPlace;
    @BindView(R.id.item_international)
    PreferenceRightDetailView itemInternational;
    @BindView(R.id.item_nation)
    PreferenceRightDetailView itemNation;
    @BindView(R.id.item_marriage)
    PreferenceRightDetailView itemMarriage;
    @BindView(R.id.item_profession)
    PreferenceRightDetailView itemProfession;
    @BindView(R.id.item_education)
    PreferenceRightDetailView itemEducation;
    @BindView(R.id.item_postCode)
    PreferenceRightDetailView itemZipCode;
    @BindView(R.id.item_address)
    PreferenceRightDetailView itemAddress;
    @BindView(R.id.item_phone)
    PreferenceRightDetailView itemPhone;
    @BindView(R.id.item_tel)
    PreferenceRightDetailView itemTel;

    public MyArchivesActivity() {
        // The key at each position goes with the row view at the same position in rows(). For
        // example, the ninth key, zipCode, pairs with itemZipCode, which is bound to the postCode
        // view id.
        super(R.layout.activity_my_archives, "我的档案", "HospitalWebService/HISAPI/getArchive.do",
                "name", "idCard", "birthPlace", "international", "nation", "marriage",
                "profession", "education", "zipCode", "address", "phone", "tel");
    }

    @Override
    PreferenceRightDetailView[] rows() {
        // There are twelve views for the twelve keys, so a new row needs a field, a key and an
        // entry here, all at the same index. If this runs before Butter Knife fills the fields,
        // the array holds nulls.
        return new PreferenceRightDetailView[]{itemName, itemIdCard, itemBirthPlace, itemInternational, itemNation, itemMarriage,
                itemProfession, itemEducation, itemZipCode, itemAddress, itemPhone, itemTel};
    }
}
