package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseGetRequest;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.UuidHelper;
import com.zaltatro.game.util.EncodeUtil;
import com.zaltatro.game.util.GameUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Sets a new password using an SMS check code, along with the kg_token.
 */
public class PasswordResetRequest extends NetworkRequester
{
  public PasswordResetRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  /**
   * paramString1 is the SMS code, sent as is, and paramString2 is the new password. Returns null
   * if sending throws.
   */
  public PasswordResetResponse resetPassword(String paramString1, String paramString2)
  {
    Hashtable localHashtable = new Hashtable();
    localHashtable.put("merchantid", Integer.valueOf(88));
    localHashtable.put("appid", UuidHelper.configLong);
    localHashtable.put("kg_token", Environment.getToken());
    localHashtable.put("smscheckcode", paramString1);
    // Only the new password is encrypted and GBK-encoded. The SMS code goes in plain.
    localHashtable.put("newpassword", EncodeUtil.encode(GameUtils.encryptString(paramString2), "gbk"));
    localHashtable.put("sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
    PasswordResetUrl localPasswordResetUrl = new PasswordResetUrl();
    ResponsePackage localResponseHandler = new PasswordResetHandler();
    PasswordResetResponse localPasswordResetResponse = new PasswordResetResponse();
    localPasswordResetUrl.setExtraParams(localHashtable);
    try
    {
      sendRequest(localPasswordResetUrl, localResponseHandler);
      localResponseHandler.getResponseData(localPasswordResetResponse);
      return localPasswordResetResponse;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  private class PasswordResetHandler
    extends BaseResponseHandler<PasswordResetRequest.PasswordResetResponse>
  {
    private PasswordResetHandler()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    protected void parseResponse(PasswordResetRequest.PasswordResetResponse paramPasswordResetResponse, String paramString)
    {
      try
      {
        JSONObject localRoot = new JSONObject(paramString);
        if (localRoot != null)
        {
          JSONObject localJSONObject = localRoot.getJSONObject("response");
          if (localJSONObject != null)
          {
            String str1 = localJSONObject.getString("code");
            String str2 = localJSONObject.getString("message");
            // Same rule as the other account requests: failure only when code is not "0" and
            // message is not "Success", ignoring case. Code "0" with message "Error" counts as
            // success.
            if ((!str1.equalsIgnoreCase("0")) && (!str2.equalsIgnoreCase("Success")))
            {
              paramPasswordResetResponse.setPrompt(localJSONObject.getString("prompt"));
              paramPasswordResetResponse.setSuccess(false);
            }
            else
            {
              paramPasswordResetResponse.setSuccess(true);
            }
            // Never reached when a needed field is missing. The exception is logged and the
            // response is returned without it.
            paramPasswordResetResponse.setEnabled(true);
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  private class PasswordResetUrl
    extends BaseGetRequest
  {
    private PasswordResetUrl()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    public int getApiType()
    {
      // Type 7 sets this request apart from types 4 and 6, used by the password-change and SMS
      // requests.
      return 7;
    }
  }
  
  public static class PasswordResetResponse
    extends ListItemInfo
  {
    private boolean success;
    /**
     * Default empty string, kept when the reply succeeds.
     */
    private String prompt = "";
    
    public PasswordResetResponse()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    public boolean isSuccess()
    {
      return this.success;
    }
    
    public void setSuccess(boolean paramBoolean)
    {
      this.success = paramBoolean;
    }
    
    public String getPrompt()
    {
      return this.prompt;
    }
    
    public void setPrompt(String paramString)
    {
      this.prompt = paramString;
    }
  }
}
