/*
 * Asks the server to send an SMS check code to a mobile number and reports whether the request was
 * accepted. sendSmsCode sends merchant id, app id, the mobile number and a sign as API type 6,
 * with no kg_token. SmsCodeHandler turns the reply's "response" object into a success flag and a
 * prompt on a new SmsCodeResponse.
 */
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

public class SmsCodeRequest extends NetworkRequester
{
  public SmsCodeRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  /**
   * mobile is the mobile number, sent as is. Returns null if sending throws.
   */
  public SmsCodeResponse sendSmsCode(String mobile)
  {
    Hashtable params = new Hashtable();
    params.put("merchantid", Integer.valueOf(88));
    params.put("appid", UuidHelper.configLong);
    // The mobile number goes out unaltered. The sign is computed from merchant id 88 and the
    // config values, not from the number.
    params.put("mobile", mobile);
    params.put("sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
    SmsCodeUrl request = new SmsCodeUrl();
    ResponsePackage handler = new SmsCodeHandler();
    SmsCodeResponse response = new SmsCodeResponse();
    request.setExtraParams(params);
    try
    {
      // Null signals an exception thrown while sending or reading. A parsed failure instead
      // returns a response with success false.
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
    protected void parseResponse(SmsCodeRequest.SmsCodeResponse response, String json)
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
            // Success unless the code differs from "0" and the message also differs from
            // "Success". Code "5" with message "Too often" stores the prompt and clears success.
            if ((!code.equalsIgnoreCase("0")) && (!message.equalsIgnoreCase("Success")))
            {
              response.setPrompt(responseJson.getString("prompt"));
              response.setSuccess(false);
            }
            else
            {
              response.setSuccess(true);
            }
            // Reached on both outcomes. A missing key throws first and is printed by the catch, so
            // this line is skipped.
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
     * Starts as "", so getPrompt stays non-null after a successful reply.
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
