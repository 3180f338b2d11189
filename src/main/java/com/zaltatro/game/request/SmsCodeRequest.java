package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseGetRequest;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.UuidHelper;
import com.zaltatro.game.util.GameUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Asks the server to send a verification code by SMS to a mobile number.
 */
public class SmsCodeRequest extends NetworkRequester
{
  public SmsCodeRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  /**
   * paramString is the mobile number, sent as is. Returns null if sending throws.
   */
  public SmsCodeResponse sendSmsCode(String paramString)
  {
    Hashtable localHashtable = new Hashtable();
    localHashtable.put("merchantid", Integer.valueOf(88));
    localHashtable.put("appid", UuidHelper.configLong);
    localHashtable.put("mobile", paramString);
    // The sign covers merchant id, appid and configText, not the mobile number.
    localHashtable.put("sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
    SmsCodeUrl localSmsCodeUrl = new SmsCodeUrl();
    ResponsePackage localResponseHandler = new SmsCodeHandler();
    SmsCodeResponse localSmsCodeResponse = new SmsCodeResponse();
    localSmsCodeUrl.setExtraParams(localHashtable);
    try
    {
      sendRequest(localSmsCodeUrl, localResponseHandler);
      localResponseHandler.getResponseData(localSmsCodeResponse);
      return localSmsCodeResponse;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  private class SmsCodeHandler
    extends BaseResponseHandler<SmsCodeRequest.SmsCodeResponse>
  {
    private SmsCodeHandler()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    protected void parseResponse(SmsCodeRequest.SmsCodeResponse paramSmsCodeResponse, String paramString)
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
            // Failure needs both a code other than "0" and a message other than "Success",
            // compared case-insensitively. Code "3" with message "Success" counts as success.
            if ((!str1.equalsIgnoreCase("0")) && (!str2.equalsIgnoreCase("Success")))
            {
              paramSmsCodeResponse.setPrompt(localJSONObject.getString("prompt"));
              paramSmsCodeResponse.setSuccess(false);
            }
            else
            {
              paramSmsCodeResponse.setSuccess(true);
            }
            // Left unset when response, code or message is missing, or when prompt is missing on
            // failure.
            paramSmsCodeResponse.setEnabled(true);
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  private class SmsCodeUrl
    extends BaseGetRequest
  {
    private SmsCodeUrl()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    public int getApiType()
    {
      return 6;
    }
  }
  
  public static class SmsCodeResponse
    extends ListItemInfo
  {
    private boolean success;
    /**
     * Empty by default, so getPrompt returns "" after success.
     */
    private String prompt = "";
    
    public SmsCodeResponse()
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
