/*
 * A plain holder with one get/set pair per field and no other logic. In the parsers here,
 * GetPartners fills partnerItems; GetProfile fills errorNumber, cardId and statusCard; GetRegion
 * fills regions; GetRulesType fills rulesItems; and GetStation fills azsItems with the two
 * catalogues. GetRulesPremiumClub fills errorNumber and bonus; SetPassword fills errorNumber,
 * message and errorText; and VerifyPhone fills those plus pass. Setters keep the given reference
 * and getters return the stored object itself, so a list taken by one caller is the same list
 * every other holder of this Session sees.
 */
package com.cynovia.ukraine.rest;

import com.google.android.gms.maps.model.LatLng;
import com.cynovia.ukraine.objects.AboutCompanyItem;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.BannerItem;
import com.cynovia.ukraine.objects.FacilityItem;
import com.cynovia.ukraine.objects.FuelItem;
import com.cynovia.ukraine.objects.GiftTypeItem;
import com.cynovia.ukraine.objects.GoodsItem;
import com.cynovia.ukraine.objects.MenuItem;
import com.cynovia.ukraine.objects.PartnerItem;
import com.cynovia.ukraine.objects.RulesItem;
import com.cynovia.ukraine.objects.StockItem;
import com.cynovia.ukraine.objects.TransactionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What one parsed answer of the server holds. Each parser builds a new Session, also kept as
 * ApiHelper.mSession, and fills only the fields of its own answer; the lists start empty.
 */
public class Session {

    /**
     * Copied from error_num; a Session from a parser that does not set it reads 0.
     */
    private int errorNumber;
    /**
     * SetPassword and VerifyPhone put error_text here on ERROR_FAIL and result.message on
     * ERROR_OK; any other error number leaves it null.
     */
    private String message;
    /**
     * Set only on ERROR_FAIL, to the same string as message, so it stays null after a success.
     */
    private String errorText;
    /**
     * Kept as text: a sixteen-digit card number such as the tests use would not fit an int.
     */
    private String cardId;
    /**
     * The code VerifyPhone returns in result.pass; the tests type it back into the code dialog and
     * expect it as the pass field of SetPassword and ChangePhone.
     */
    private String pass;
    /**
     * GetRulesPremiumClub stores the rules text from result.text in this field.
     */
    private String bonus;
    private String prem;
    /**
     * From result.status of the profile answer, as text.
     */
    private String statusCard;
    private int km;
    private LatLng locationAddress;
    private AboutCompanyItem aboutCompanyItem;
    /**
     * Every collection starts as an empty ArrayList, so a getter returns null only if a caller
     * passed null to the matching setter.
     */
    private List<LatLng> latLngs = new ArrayList<LatLng>();
    private List<String> description = new ArrayList<String>();
    private List<String> regions = new ArrayList<String>();
    private List<RulesItem> rulesItems = new ArrayList<RulesItem>();
    private List<MenuItem> aboutMenuItems = new ArrayList<MenuItem>();
    /**
     * Typed ArrayList, not List, so it can go straight into BusHelper.onFav, whose field is an
     * ArrayList.
     */
    private ArrayList<AzsItem> azsItems = new ArrayList<AzsItem>();
    /**
     * The full catalogues from result.fuels and result.facilities, kept apart from each station's
     * own fuel and facility lists.
     */
    private List<FuelItem> staticFuels = new ArrayList<FuelItem>();
    private List<FacilityItem> staticFacility = new ArrayList<FacilityItem>();
    private List<GiftTypeItem> giftTypeItems = new ArrayList<GiftTypeItem>();
    private List<PartnerItem> partnerItems = new ArrayList<PartnerItem>();
    private List<BannerItem> bannerItems = new ArrayList<BannerItem>();
    private List<StockItem> stockItems = new ArrayList<StockItem>();
    private List<GoodsItem> goodsItems = new ArrayList<GoodsItem>();
    private List<TransactionItem> transactionItems = new ArrayList<TransactionItem>();

    public int getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getPrem() {
        return prem;
    }

    public void setPrem(String prem) {
        this.prem = prem;
    }

    public String getStatusCard() {
        return statusCard;
    }

    public void setStatusCard(String statusCard) {
        this.statusCard = statusCard;
    }

    public int getKm() {
        return km;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public LatLng getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(LatLng locationAddress) {
        this.locationAddress = locationAddress;
    }

    public AboutCompanyItem getAboutCompanyItem() {
        return aboutCompanyItem;
    }

    public void setAboutCompanyItem(AboutCompanyItem aboutCompanyItem) {
        this.aboutCompanyItem = aboutCompanyItem;
    }

    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    public void setLatLngs(List<LatLng> latLngs) {
        this.latLngs = latLngs;
    }

    public List<String> getDescription() {
        return description;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public List<String> getRegions() {
        return regions;
    }

    public void setRegions(List<String> regions) {
        this.regions = regions;
    }

    public List<RulesItem> getRulesItems() {
        return rulesItems;
    }

    public void setRulesItems(List<RulesItem> rulesItems) {
        this.rulesItems = rulesItems;
    }

    public List<MenuItem> getAboutMenuItems() {
        return aboutMenuItems;
    }

    public void setAboutMenuItems(List<MenuItem> aboutMenuItems) {
        this.aboutMenuItems = aboutMenuItems;
    }

    public ArrayList<AzsItem> getAzsItems() {
        return azsItems;
    }

    public void setAzsItems(ArrayList<AzsItem> azsItems) {
        this.azsItems = azsItems;
    }

    public List<FuelItem> getStaticFuels() {
        return staticFuels;
    }

    public void setStaticFuels(List<FuelItem> staticFuels) {
        this.staticFuels = staticFuels;
    }

    public List<FacilityItem> getStaticFacility() {
        return staticFacility;
    }

    public void setStaticFacility(List<FacilityItem> staticFacility) {
        this.staticFacility = staticFacility;
    }

    public List<GiftTypeItem> getGiftTypeItems() {
        return giftTypeItems;
    }

    public void setGiftTypeItems(List<GiftTypeItem> giftTypeItems) {
        this.giftTypeItems = giftTypeItems;
    }

    public List<PartnerItem> getPartnerItems() {
        return partnerItems;
    }

    public void setPartnerItems(List<PartnerItem> partnerItems) {
        this.partnerItems = partnerItems;
    }

    public List<BannerItem> getBannerItems() {
        return bannerItems;
    }

    public void setBannerItems(List<BannerItem> bannerItems) {
        this.bannerItems = bannerItems;
    }

    public List<StockItem> getStockItems() {
        return stockItems;
    }

    public void setStockItems(List<StockItem> stockItems) {
        this.stockItems = stockItems;
    }

    public List<GoodsItem> getGoodsItems() {
        return goodsItems;
    }

    public void setGoodsItems(List<GoodsItem> goodsItems) {
        this.goodsItems = goodsItems;
    }

    public List<TransactionItem> getTransactionItems() {
        return transactionItems;
    }

    public void setTransactionItems(List<TransactionItem> transactionItems) {
        this.transactionItems = transactionItems;
    }
}
