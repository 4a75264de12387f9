/*
 * Keeps the current token set, meaning the user id, refresh and server tokens, AES and sign keys,
 * and the tourist flag, in one static instance. That instance is mirrored to an AES-encrypted JSON
 * file in the app's files directory. parse installs a new instance from a JSON object and writes
 * the file. updateToken, updateAccountStatus and updateServerToken change fields on the existing
 * instance, copy them into its backing JSONObject and rewrite the whole file. reset deletes the
 * file and clears the instance. getInstance rebuilds the instance from the file on first use.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.AESEncryption;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public class MiToken {

    private boolean isTouristAccount = false;

    private long userId;
    private String refreshToken;
    private String serverToken;
    private String aesKey;
    private String signKey;
    /**
     * The full JSON object that was last parsed. Updates write into it and save it whole, so keys
     * this class does not read survive every rewrite.
     */
    private JSONObject mTokenObject;

    public static MiToken getInstance(){
        if (mInstance == null){
            synchronized (MiToken.class) {
                if (mInstance == null) {
                    File tokenDisk = getDiskFile();
                    if (tokenDisk != null && tokenDisk.exists()) {
                        // loadTokenFromLocal sets mInstance through parse, which also rewrites the
                        // file. If decryption or parsing fails, the method returns null, and every
                        // later call tries the file again.
                        loadTokenFromLocal();
                    } else {
                        mInstance = null;
                    }
                }
            }
        }
        return mInstance;
    }

    public void updateServerToken(String serverToken){
        // An empty or null token is ignored, which leaves both memory and the file unchanged.
        if (TextUtils.isEmpty(serverToken))
            return;
        this.serverToken = serverToken;
        try {
            mTokenObject.put("token", serverToken);
        }catch (Exception e){
            e.printStackTrace();
        }
        saveToken2Local(mTokenObject.toString());
    }

    //初始化AccessToken
    public static MiToken parse(JSONObject tokenObj){
        // A null object returns null and leaves the current instance in place. Otherwise the new
        // token replaces mInstance and the file is rewritten on every call, including calls made
        // from loadTokenFromLocal.
        if (tokenObj == null){
            return null;
        }
        MiToken token = new MiToken();
        token.userId = tokenObj.optLong("userId");
        token.refreshToken = tokenObj.optString("refreshToken");
        token.serverToken = tokenObj.optString("token");
        token.aesKey = tokenObj.optString("aesKey");
        token.signKey = tokenObj.optString("signKey");
        token.isTouristAccount = tokenObj.optBoolean("isTouristAccount");

        token.mTokenObject = tokenObj;

        mInstance = token;

        saveToken2Local(tokenObj.toString());

        return token;
    }

    /**
     * Works only once an instance exists. All six fields are overwritten, so a key missing from
     * resp clears its field to 0, an empty string or false rather than keeping the old value. A
     * null resp throws inside the try and the method returns null.
     */
    public static MiToken updateToken(JSONObject resp){
        if (mInstance == null)
            return null;
        try{
            mInstance.userId = resp.optLong("userId");
            mInstance.refreshToken = resp.optString("refreshToken");
            mInstance.serverToken = resp.optString("token");
            mInstance.aesKey = resp.optString("aesKey");
            mInstance.signKey = resp.optString("signKey");
            mInstance.isTouristAccount = resp.optBoolean("isTouristAccount");

            mInstance.mTokenObject.put("userId", mInstance.userId);
            mInstance.mTokenObject.put("refreshToken", mInstance.refreshToken);
            mInstance.mTokenObject.put("token", mInstance.serverToken);
            mInstance.mTokenObject.put("aesKey", mInstance.aesKey);
            mInstance.mTokenObject.put("signKey", mInstance.signKey);
            mInstance.mTokenObject.put("isTouristAccount", mInstance.isTouristAccount);
            saveToken2Local(mInstance.mTokenObject.toString());
            return mInstance;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes only the tourist flag, in memory and in the file.
     */
    public static MiToken updateAccountStatus(boolean isTouristAccount){
        if (mInstance == null)
            return null;
        try{
            mInstance.isTouristAccount = isTouristAccount;
            mInstance.mTokenObject.put("isTouristAccount", isTouristAccount);
            saveToken2Local(mInstance.mTokenObject.toString());
            return mInstance;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * After this, getInstance returns null until parse installs a new token.
     */
    public static void reset(){
        File tokenDisk = getDiskFile();
        if (tokenDisk !=null && tokenDisk.exists())
            tokenDisk.delete();

        mInstance = null;
    }

    private static File getDiskFile(){
        File filesPath = null;
        try {
            // Any exception, for example one raised while the SDK application is not yet
            // available, is caught, and the method returns null.
            filesPath = new File(MiGameSdk.getInstance().getApplication().getFilesDir(), TOKEN_DISK_NAME);
        } catch(Exception e){
            e.printStackTrace();
        }
        return filesPath;
    }

    private static void saveToken2Local(String json){
        File tokenDisk = getDiskFile();
        if (tokenDisk == null)
            return;
        FileOutputStream fos = null;
        try{
            // The whole JSON text is encrypted with TOKEN_AES_KEY and replaces the file's
            // contents. A write failure is only printed, so the in-memory state can move ahead of
            // the file.
            byte[] encrytData = AESEncryption.Encrypt(json.getBytes(), TOKEN_AES_KEY.getBytes());
            fos = new FileOutputStream(tokenDisk);
            fos.write(encrytData);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if (fos!=null)fos.close();
            }catch(Exception e){
            }
        }
    }

    public static void loadTokenFromLocal(){
        File tokenDisk = getDiskFile();
        if (tokenDisk == null || !tokenDisk.exists())
            return;

        RandomAccessFile diskFIle = null;
        try {
            diskFIle = new RandomAccessFile(tokenDisk, "r");
            // Reads the whole file in one call into a buffer sized to the file length.
            byte[] encrytData = new byte[(int)diskFIle.length()];
            diskFIle.read(encrytData);

            byte[] data = AESEncryption.Decrypt(encrytData, TOKEN_AES_KEY.getBytes());

            // Decoded as UTF-8, which matches the bytes getBytes produces on Android, where the
            // default charset is UTF-8.
            String tokenJson = new String(data,"UTF-8");
            JSONObject tokenObj = new JSONObject(tokenJson);
            parse(tokenObj);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if (diskFIle != null)
                    diskFIle.close();
            }catch(Exception e){

            }
        }
    }

    //getter of AccessToken field
    public long getUserId(){
        return userId;
    }

    public String getRefreshToken(){
        return refreshToken;
    }

    public String getServerToken(){
        return serverToken;
    }

    public String getAesKey(){
        return aesKey;
    }

    public String getSignKey(){
        return signKey;
    }

    public boolean isTouristAccount(){
        return isTouristAccount;
    }

    private static MiToken mInstance = null;
    /**
     * The same key bytes both encrypt and decrypt the file. Changing them makes an existing file
     * unreadable, so getInstance returns null.
     */
    private static String TOKEN_AES_KEY = "YOUR_AES_KEY_16B";
    private static String TOKEN_DISK_NAME = ".miofficialgame";

    /**
     * Returns true only when a token exists, the "isLogin" preference is true and the saved
     * "userId" equals the token's user id. For example, a saved id of 42 with a token id of 43
     * gives false. This check may load the token from disk.
     */
    public static boolean isLocalTouristAccount(){
        boolean isTouristAccount = false;
        MiToken token = MiToken.getInstance();
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean(
                "isLogin", false);
        long userID = SharedPreferencesUtil.getInstance().getLong(
                "userId", 0L);
        if(token != null && isLogin && token.getUserId() == userID){
            isTouristAccount = token.isTouristAccount;
        }
        return isTouristAccount;
    }
}
