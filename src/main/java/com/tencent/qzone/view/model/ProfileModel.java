/*
 * Builds display text for a user profile. The static part is the user's own and other users'
 * names; when no nickname is known, a name falls back to the decimal user number. The static label
 * helpers join such a name to a fixed label. Each ProfileModel instance wraps one Profile, and
 * each getter reads it again on every call, so the texts follow any later change to that Profile.
 * The *Text getters put a fixed caption, four spaces and the value together for one detail line.
 */
package com.tencent.qzone.view.model;

import cannon.Profile;

import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.view.util.DateUtil;

public class ProfileModel {
	
	/**
	 * Fixed labels and suffixes that the static helpers below append to a name; each is one
	 * Chinese UI string.
	 */
	private static String centerSuffix = "的个人中心";  //NON-NLS
	private static String homeSuffix = "的个人主页"; //NON-NLS
	private static String albumLabel = "相册";   //NON-NLS
	private static String photoLabel = "相片";   //NON-NLS
	private static String sayLabel = "说";       //NON-NLS
	private static String diaryLabel="日志";     //NON-NLS
	private static String guestbookSuffix="的留言"; //NON-NLS
	private static String separator = "的"; //NON-NLS
	private static String commentLabel = "评论"; //NON-NLS
	private static String guestbookCommentLabel = "留言评论"; //NON-NLS
	private static String diaryCommentLabel = "日志评论"; //NON-NLS
	private static String replyLabel = "评论"; //NON-NLS

	private Profile profile;

	public ProfileModel(Profile profile) {
		this.profile = profile;		
	}
	
	/**
	 * Looks up the nickname of the current user number; with no nickname, user 12345 yields
	 * "12345".
	 */
	public static String getSelfName(){
		long selfUin = QZoneContant.getUin();
		String name = QZoneUserInfoData
				.getInstance().getNickname(selfUin);
		if(name != null){
			return name;
		}else{
			return ""+selfUin;
		}
	}
	/**
	 * Same fallback as getSelfName, but for any user number.
	 */
	public static String getUserName(long uin){
		String name = QZoneUserInfoData
		.getInstance().getNickname(uin);
		if(name == null){
			return ""+uin;
		}
		return name;
	}
	
	public static String getSpaceTitle() {
		return getSelfName() +centerSuffix;
	}

	public static String getHomeTitle() {
		return getSelfName() +homeSuffix;
	}

	public Profile getProfile() {
		return profile;
	}

	/** The portrait URL. */
	public String getPic() {
		return getProfile().portrait;
	}

	public String getNickname() {
		return getProfile().getNickname();
	}

	/** The space name. */
	public String getName() {
		return getProfile().qzoneName;
	}

	/** The profile carries no career, so this is empty. */
	public String getCareer() {
		return "";
	}

	/**
	 * A gender of 0 picks the first label; every other value, including unknown codes, picks the
	 * second.
	 */
	public String getSex() {
		return getProfile().getGender()==0?"女":"男"; //NON-NLS
	}

	/** The birthday date, from seconds as in getBirthdayText. */
	public String getBirthday() {
		// The birthday is in seconds, so it is multiplied by 1000 to get the milliseconds that
		// Date expects; the long literal makes the product a long.
		return DateUtil.formatDate(getProfile().getBirthday()*1000l);
	}

	/** The profile carries no e-mail address, so this is empty. */
	public String getEmail() {
		return "";
	}

	public String getNicknameText() {
		return "昵称"+"    " + getProfile().getNickname(); //NON-NLS
	}

	public String getAgeText() {
		// The cast to int makes the age print as a decimal number.
		return "年龄"+"    " + (int)getProfile().getAge(); //NON-NLS
	}

	public String getLocationText() {
		return "居住"+"    " +getProfile().getCountry()+" "+getProfile().getProvince()+" "+getProfile().getCity(); //NON-NLS
	}

	public String getGenderText() {
		return "性别"+"    " +(getProfile().getGender()==0?"女":"男");	 //NON-NLS	
	}

	public String getBirthdayText() {
		return "生日"+"    " +DateUtil.formatDate(getProfile().getBirthday()*1000l);	//NON-NLS
	}

	public String getConstellationText() {
		return "星座"+"    "+(int)getProfile().getAstro(); //NON-NLS
	}

	public String getMarriageText(){
		// As with gender, only 0 maps to the first label and every other value to the second.
		return "婚姻"+"    "+(getProfile().getMarriage()==0?"未婚":"已婚"); //NON-NLS
	}
	/**
	 * A null name returns the bare label; otherwise the result is the name, the separator and the
	 * label.
	 */
	public static String albumLabelOf(String albumName){
		return albumName==null?albumLabel:albumName+separator+albumLabel;
	}
	
	public static String photoLabelOf(String albumName){
		return albumName==null?photoLabel:albumName+separator+photoLabel;
	}
	
	/**
	 * Unlike the other helpers, this one puts no separator between the name and the label.
	 */
	public static String sayLabelOf(String albumName){
		return albumName==null?sayLabel:albumName+sayLabel;
	}
	
	public static String diaryLabelOf(String nickname){
		return nickname==null?diaryLabel:nickname+separator+diaryLabel;
	}
	
	public static String commentLabelOf(String commentwho){
		return commentwho==null?commentLabel:commentwho+separator+commentLabel;
	}
	
	public static String diaryCommentLabelOf(String commentwho){
		return commentwho==null?diaryCommentLabel:commentwho+separator+diaryCommentLabel;
	}
	/**
	 * replyLabel and commentLabel hold the same text, so this returns the same string as
	 * commentLabelOf for the same input.
	 */
	public static String replyLabelOf(String replyWho){
		return replyWho==null?replyLabel:replyWho+separator+replyLabel;
	}
	
}
