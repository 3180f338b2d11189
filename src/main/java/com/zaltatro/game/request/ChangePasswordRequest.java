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
 * Changes the password of the user identified by the kg_token.
 */
public class ChangePasswordRequest extends NetworkRequester
{
  public ChangePasswordRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  /**
   * paramString1 is the old password and paramString2 the new one. Returns null if sending throws.
   */
  public ChangePasswordResponse changePassword(String paramString1, String paramString2)
  {
    Hashtable localHashtable = new Hashtable();
    localHashtable.put("merchantid", Integer.valueOf(88));
    localHashtable.put("appid", UuidHelper.configLong);
    localHashtable.put("kg_token", Environment.getToken());
    // Both passwords are encrypted with GameUtils.encryptString and then GBK-encoded before they
    // go into the query.
    localHashtable.put("oldpassword", EncodeUtil.encode(GameUtils.encryptString(paramString1), "gbk"));
    localHashtable.put("newpassword", EncodeUtil.encode(GameUtils.encryptString(paramString2), "gbk"));
    localHashtable.put("sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
    ChangePasswordUrl localChangePasswordUrl = new ChangePasswordUrl();
    ResponsePackage localResponseHandler = new ChangePasswordHandler();
    ChangePasswordResponse localChangePasswordResponse = new ChangePasswordResponse();
    localChangePasswordUrl.setExtraParams(localHashtable);
    try
    {
      sendRequest(localChangePasswordUrl, localResponseHandler);
      localResponseHandler.getResponseData(localChangePasswordResponse);
      return localChangePasswordResponse;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  private class ChangePasswordHandler
    extends BaseResponseHandler<ChangePasswordRequest.ChangePasswordResponse>
  {
    private ChangePasswordHandler()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    protected void parseResponse(ChangePasswordRequest.ChangePasswordResponse paramChangePasswordResponse, String paramString)
    {
      try
      {
        JSONObject localRoot = new JSONObject(paramString);
        if (localRoot != null)
        {
          JSONObject localJSONObject = localRoot.getJSONObject("response");
          if (localJSONObject != null)
          {
            String strCode = localJSONObject.getString("code");
            String str = localJSONObject.getString("message");
            // The request fails only when both checks fail. Code "0" succeeds with any message,
            // and message "Success" succeeds even with code "5". Both compares ignore case.
            if ((!strCode.equalsIgnoreCase("0")) && (!str.equalsIgnoreCase("Success")))
            {
              // A missing prompt throws here. Success then stays at its default and enabled is
              // never set.
              paramChangePasswordResponse.setPrompt(localJSONObject.getString("prompt"));
              paramChangePasswordResponse.setSuccess(false);
            }
            else
            {
              paramChangePasswordResponse.setSuccess(true);
            }
            // Reached only once code and message were both read.
            paramChangePasswordResponse.setEnabled(true);
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  private class ChangePasswordUrl
    extends BaseGetRequest
  {
    private ChangePasswordUrl()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    public int getApiType()
    {
      return 4;
    }
  }
  
  public static class ChangePasswordResponse
    extends ListItemInfo
  {
    private boolean success;
    /**
     * Defaults to empty, so a successful reply leaves getPrompt returning "".
     */
    private String prompt = "";
    
    public ChangePasswordResponse()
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
