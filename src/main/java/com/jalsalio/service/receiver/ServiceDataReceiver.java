package com.jalsalio.service.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.jalsalio.AppBuildConfig;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Simpler receiver that parses only 200 responses and passes every other body to onFailure as the
 * description.
 */
public abstract class ServiceDataReceiver extends ResultReceiver {

  private static final int OK = 200;
  private static final String DEFAULT_ERROR_DETAILS = "Error retrieving data from server";

  private ObjectMapper mapper;

  public ServiceDataReceiver(Handler handler) {
    super(handler);
  }

  /**
   * Called if a response with status 200 was received from the server. Implement this to populate your model with
   * objects
   * 
   * @param jsonNode reference to the parsed json node returned by the server
   */
  public abstract void onJsonParseCompletion(JsonNode jsonNode);

  /**
   * Called if an error code was received from the server
   * 
   * @param description an error description that indicates what went wrong
   */
  public abstract void onFailure(String description);

  /**
   * Implement this if you are interested in scanning the raw result for new oauth tokens or something else
   * 
   * @param statuscode The server response status code
   * @param result The server returned json response as a string
   */
  public abstract void onServerResponse(int statuscode, String result);

  public void onEmptyResponse() {}

  private ObjectMapper getMapper() {
    if (mapper == null) {
      mapper = new ObjectMapper();
    }
    return mapper;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
    if (resultData == null) {
      onFailure(DEFAULT_ERROR_DETAILS);
    } else {
      String content = resultData.getString("result");
      try {
			// Parse errors and exceptions thrown by subclass callbacks both end up as the default
			// failure message.
			processResult(resultCode, content);
      }catch (Exception e) {
    	  if(AppBuildConfig.DEV_MODE) {
    		  e.printStackTrace();
    	 	}
    	  onFailure(DEFAULT_ERROR_DETAILS);
      }

      // Always called after processing, even when processing failed.
      onServerResponse(resultCode, content);
    }
  }

  private void processResult(int resultCode, String content) throws JsonParseException, JsonMappingException, IOException {

    switch (resultCode) {

      case OK:
        // Parsed on the receiver's handler thread, which is the UI thread when the handler is on
        // the main looper.
        JsonNode node = getMapper().readValue(content, JsonNode.class);
        onJsonParseCompletion(node);
        break;

      default:
        onFailure(content);
        break;
    }
  }

}
