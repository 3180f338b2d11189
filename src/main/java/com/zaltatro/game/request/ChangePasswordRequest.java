/*
 * Sends a password change for the current token and turns the JSON reply into a success flag and a
 * prompt. changePassword fills a parameter table and attaches it to a ChangePasswordUrl. It then
 * sends it through the inherited sendRequest with a ChangePasswordHandler and passes a fresh
 * ChangePasswordResponse to that handler's getResponseData. The handler's parseResponse reads the
 * reply's "response" object into that result. Each call builds its own request, handler and
 * result, so calls share no state.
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

public class ChangePasswordRequest extends NetworkRequester
{
  public ChangePasswordRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  /**
   * oldPassword is the old password and newPassword the new one. Returns null if sending throws.
   */
  public ChangePasswordResponse changePassword(String oldPassword, String newPassword)
  {
    Hashtable params = new Hashtable();
    params.put("merchantid", Integer.valueOf(88));
    params.put("appid", UuidHelper.configLong);
    params.put("kg_token", Environment.getToken());
    // Both passwords go through encryptString and then EncodeUtil.encode with the "gbk" charset
    // before they are put in the table.
    params.put("oldpassword", EncodeUtil.encode(GameUtils.encryptString(oldPassword), "gbk"));
    params.put("newpassword", EncodeUtil.encode(GameUtils.encryptString(newPassword), "gbk"));
    // The sign is built from merchant id 88 and the two UuidHelper config values only, so it stays
    // the same whatever passwords are sent.
    params.put("sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
    ChangePasswordUrl request = new ChangePasswordUrl();
    ResponsePackage handler = new ChangePasswordHandler();
    ChangePasswordResponse response = new ChangePasswordResponse();
    request.setExtraParams(params);
    // Any exception from sending or from getResponseData is printed and turned into a null result,
    // so callers must check for null before reading isSuccess.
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
    protected void parseResponse(ChangePasswordRequest.ChangePasswordResponse response, String json)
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
            // Failure needs both a code other than "0" and a message other than "Success". Code
            // "0" with message "Fail" still counts as success, while code "1001" with message
            // "Fail" stores the prompt and clears success. getString throws on a missing key, so a
            // failure reply without "prompt" lands in the catch before setEnabled runs.
            if ((!code.equalsIgnoreCase("0")) && (!message.equalsIgnoreCase("Success")))
            {
              response.setPrompt(responseJson.getString("prompt"));
              response.setSuccess(false);
            }
            else
            {
              response.setSuccess(true);
            }
            // Set on both outcomes, so enabled marks a reply that parsed, not a password that
            // changed.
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
      // API type number this request reports to BaseGetRequest; the sibling request classes report
      // 1, 6 and 7.
      return 4;
    }
  }
  
  public static class ChangePasswordResponse
    extends ListItemInfo
  {
    private boolean success;
    /**
     * Starts empty, so getPrompt returns "" rather than null when the success branch never sets
     * it.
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
