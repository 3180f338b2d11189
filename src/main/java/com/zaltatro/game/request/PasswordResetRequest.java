/*
 * Resets the password using an SMS check code and turns the JSON reply into a success flag and a
 * prompt. resetPassword fills a parameter table with the token, the raw SMS code and the encoded
 * new password, then sends it as API type 7 through the inherited sendRequest. It passes a new
 * PasswordResetResponse to PasswordResetHandler's getResponseData. The reply check matches
 * ChangePasswordRequest: a reply only counts as failed when both code and message disagree.
 */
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

public class PasswordResetRequest extends NetworkRequester
{
  public PasswordResetRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  /**
   * smsCode is the SMS code, sent as is, and newPassword is the new password. Returns null
   * if sending throws.
   */
  public PasswordResetResponse resetPassword(String smsCode, String newPassword)
  {
    Hashtable params = new Hashtable();
    params.put("merchantid", Integer.valueOf(88));
    params.put("appid", UuidHelper.configLong);
    params.put("kg_token", Environment.getToken());
    params.put("smscheckcode", smsCode);
    // Only the new password is encrypted and "gbk"-encoded; the SMS code is sent as given. The
    // sign covers merchant id 88 and the config values only.
    params.put("newpassword", EncodeUtil.encode(GameUtils.encryptString(newPassword), "gbk"));
    params.put("sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
    PasswordResetUrl request = new PasswordResetUrl();
    ResponsePackage handler = new PasswordResetHandler();
    PasswordResetResponse response = new PasswordResetResponse();
    request.setExtraParams(params);
    // Exceptions from sending or reading the reply are printed and null is returned.
    try
    {
      sendRequest(request, handler);
      handler.getResponseData(response);
      return response;
    }
    catch (Exception e)
    {
      e.printStackTrace();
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
    protected void parseResponse(PasswordResetRequest.PasswordResetResponse response, String json)
    {
      try
      {
        JSONObject root = new JSONObject(json);
        if (root != null)
        {
          JSONObject responseJson = root.getJSONObject("response");
          if (responseJson != null)
          {
            String code = responseJson.getString("code");
            String message = responseJson.getString("message");
            // Code "0" or message "Success" alone is enough for success. Code "2" with message
            // "Success" sets success, while code "2" with message "Expired" reads the prompt and
            // clears success.
            if ((!code.equalsIgnoreCase("0")) && (!message.equalsIgnoreCase("Success")))
            {
              response.setPrompt(responseJson.getString("prompt"));
              response.setSuccess(false);
            }
            else
            {
              response.setSuccess(true);
            }
            // Runs on both branches, so enabled means the reply parsed. A failure reply with no
            // "prompt" key throws before this line.
            response.setEnabled(true);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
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
      return 7;
    }
  }
  
  public static class PasswordResetResponse
    extends ListItemInfo
  {
    private boolean success;
    /**
     * Empty by default, so a successful reply still yields "" from getPrompt.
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
    
    public void setSuccess(boolean success)
    {
      this.success = success;
    }
    
    public String getPrompt()
    {
      return this.prompt;
    }
    
    public void setPrompt(String prompt)
    {
      this.prompt = prompt;
    }
  }
}
