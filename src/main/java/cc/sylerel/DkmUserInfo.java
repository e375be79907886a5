/*
 * Holds one user's account data and moves it between processes, either through Java serialization
 * or through an Android Parcel. writeToParcel writes sixteen fields in a fixed order, and both the
 * Parcel constructor used by CREATOR and readFromParcel read them back in that same order, so
 * these three lists must change together. Every String field starts as empty text except phone,
 * which starts null.
 */
package cc.sylerel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * @ClassName: DkmUserInfo
 * @Description: 用户信息
 */
public class DkmUserInfo implements Serializable, Parcelable {

    /**
     * Fixed at 1, so Java serialization treats streams written by this class shape as compatible;
     * if fields change in a way serialization cannot absorb, raising it makes old streams fail to
     * load rather than load wrongly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Values for bindPhone; a new object starts at NOTBIND, which is 0.
     */
    public static final int NOTBIND = 0;
    public static final int BIND  = 1;

    /**
     * Values for userType, with OFFICE as the default. BIND and OFFICE are both 1, so an int alone
     * does not tell which constant group it belongs to.
     */
    public static final int OFFICE  = 1;
    public static final int MOBILE = 2;
    public static final int WEIXIN = 3;
    public static final int QQ = 4;

    /** 用户id **/
    private String userId = "";
    /** 用户名称 **/
    private String userName = "";
    /** 特殊的用户名 **/
    private String specialUser = "";
    /** 用户状态 **/
    private int userStatus;
    /** 昵称 **/
    private String nickName = "";
    /** 渠道id **/
    private String channelId = "";
    /** 游戏id **/
    private String gameId = "";
    /** token **/
    private String token = "";

    /**
     * Plain int with no named constants; a fresh object holds 0.
     */
    private int isNew;
    
    private String password = "";

    /**
     * Sent through a Parcel as one byte: true is written as 1, and on reading any nonzero byte
     * counts as true.
     */
    private boolean isMobile;
    
    private String sdkToken = "";
    
    private int userType = OFFICE;
    
    private int bindPhone = NOTBIND;

    private int idCheck;

    /**
     * The only String field with no default, so a fresh object has phone null and toString prints
     * phone='null'.
     */
    private String phone;

    public DkmUserInfo() {
    }

    /**
     * Used by CREATOR; it must read exactly the order writeToParcel writes, e.g. the fourth read
     * is readInt for userStatus because the fourth write is writeInt(userStatus). Reading a String
     * where an int was written would shift every later field.
     */
    public DkmUserInfo(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        specialUser = in.readString();
        userStatus = in.readInt();
        nickName = in.readString();
        channelId = in.readString();
        gameId = in.readString();
        token = in.readString();
        isNew = in.readInt();
        password = in.readString();
        isMobile = in.readByte()!=0;
        sdkToken = in.readString();
        userType = in.readInt();
        bindPhone = in.readInt();
        idCheck  = in.readInt();
        phone = in.readString();
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
    public int getUserType() {
        return userType;
    }
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPassword() {
        return password;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSpecialUser() {
        return specialUser;
    }

    public void setSpecialUser(String specialUser) {
        this.specialUser = specialUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getIdCheck() {
        return idCheck;
    }

    public void setIdCheck(int idCheck) {
        this.idCheck = idCheck;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setMobile(boolean mobile) {
        isMobile = mobile;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    /**
     * Lists all fields in parcel order, with String values wrapped in single quotes.
     */
    @Override
	public String toString() {
        return "DkmUserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", specialUser='" + specialUser + '\'' +
                ", userStatus=" + userStatus +
                ", nickName='" + nickName + '\'' +
                ", channelId='" + channelId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", token='" + token + '\'' +
                ", isNew=" + isNew +
                ", password='" + password + '\'' +
                ", isMobile=" + isMobile +
                ", sdkToken='" + sdkToken + '\'' +
                ", userType=" + userType +
                ", bindPhone=" + bindPhone +
                ", idCheck=" + idCheck +
                ", phone='" + phone + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
	public int describeContents() {

		return 0;
	}

	/**
	 * flags is not used; every field is written unconditionally, and the boolean is written as a
	 * byte.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userId);
		out.writeString(userName);
		out.writeString(specialUser);
		out.writeInt(userStatus);
		out.writeString(nickName);
		out.writeString(channelId);
		out.writeString(gameId);
		out.writeString(token);
		out.writeInt(isNew);
        out.writeString(password);
        out.writeByte((byte) (isMobile ? 1 : 0));
        out.writeString(sdkToken);
        out.writeInt(userType);
        out.writeInt(bindPhone);
        out.writeInt(idCheck);
        out.writeString(phone);
	}

	/**
	 * Overwrites this existing instance from a Parcel, reading in the same order as the Parcel
	 * constructor; the two bodies must stay identical.
	 */
	public void readFromParcel(Parcel in) {
		userId = in.readString();
		userName = in.readString();
		specialUser = in.readString();
		userStatus = in.readInt();
		nickName = in.readString();
		channelId = in.readString();
		gameId = in.readString();
		token = in.readString();
		isNew = in.readInt();
        password = in.readString();
        isMobile = in.readByte() != 0;
        sdkToken = in.readString();
        userType = in.readInt();
        bindPhone = in.readInt();
        idCheck  = in.readInt();
        phone = in.readString();
	}

	/**
	 * Parcelable requires this field under the exact name CREATOR; unparcelling looks it up and
	 * builds each instance through the Parcel constructor.
	 */
	public static final Parcelable.Creator<DkmUserInfo> CREATOR = new Parcelable.Creator<DkmUserInfo>() {

		@Override
		public DkmUserInfo createFromParcel(Parcel source) {
			return new DkmUserInfo(source);
		}

		// Returns an array of the requested size whose slots are all null, for the caller to fill.
		@Override
		public DkmUserInfo[] newArray(int size) {
			return new DkmUserInfo[size];
		}
	};

}
