/*
 * Sends a purchase receipt to a remote validation service and passes the result back to native
 * code. The JNI entry point creates a validator, and its validate call starts a background thread.
 * That worker posts a JSON body with the bundle id, OS type, signed receipt and receipt, reads
 * result_code and data from the reply, and invokes the callback. The callback queues a runnable on
 * the GL view, which calls native MvalidateResponse, so setGLView must be called before any
 * response arrives.
 */
package com.velsavio.utils;

import com.velsavio.nativeJNI.ClearGLSurfaceView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class ReceiptValidator {
	
	/**
	 * Shared by every validation and read from the worker thread when a response arrives; if still
	 * null then, the callback throws.
	 */
	protected static ClearGLSurfaceView _GLView;
	
	
	public static void setGLView(ClearGLSurfaceView glView){
		_GLView = glView;
	}
	
	
	//// JNI ///
	public static void ReceiptValidator_validate(final String bundle_id,final String signed_receipt, final String receipt, final int responseSelf, final int responseCallback) {
		
		// responseSelf and responseCallback pass through unchanged to MvalidateResponse so native
		// code can match each reply to its request.
		ReceiptValidator validator = new ReceiptValidator();
		validator.validate(bundle_id, signed_receipt, receipt, new ReceiptValidatorResponseCallback() {
			@Override
			public void onResponse(final int result_code, final String data) {
				
				  // Deliver the result on the GL thread
				  _GLView.queueEvent (new Runnable()
					        {
						  		
					            @Override public void run()
					            {
					            	ReceiptValidator.MvalidateResponse(responseSelf, result_code, data, responseCallback);    
					               
					            }
					        });

			}
		});
	}
	
	public interface ReceiptValidatorResponseCallback {
		
		void onResponse(int result_code, String data);
		
	}

	public void validate(final String bundle_id, final String signed_receipt, final String receipt, final ReceiptValidatorResponseCallback responseCallback) {
		
		// validate returns right away; the network request and callback run on this new thread.
		new Thread() {
			public void run() {
				validateWorker(bundle_id, signed_receipt, receipt, responseCallback);
			}
		}.start();
		
		
	}
	
	private void validateWorker(String bundle_id, String signed_receipt, String receipt, ReceiptValidatorResponseCallback responseCallback) {
		
		HttpClient client = new DefaultHttpClient();
		// Only connection setup is capped, at 10 seconds; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout Limit
		JSONObject jsonMsg = new JSONObject();
		try {

			// The system property velsavio.receiptValidationUrl overrides the default endpoint.
			HttpPost post = new HttpPost(System.getProperty("velsavio.receiptValidationUrl", "https://services.receipts.example/receiptValidation/index.php"));
			jsonMsg.put("bundle_id",bundle_id);
			jsonMsg.put("os_type","android");
			jsonMsg.put("signed_receipt",signed_receipt);
			jsonMsg.put("receipt",receipt);
			StringEntity se = new StringEntity(jsonMsg.toString());
			se.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			post.setEntity(se);
			
			try {
				HttpResponse response = client.execute(post);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								response.getEntity().getContent(), "UTF-8"));
				String sResponse;
				StringBuilder s = new StringBuilder();

				while ((sResponse = reader.readLine()) != null) {
					s = s.append(sResponse + "\n");
				}
				// A reply that is not JSON or lacks result_code or data throws JSONException,
				// which falls through to the outer catch.
				JSONObject jObject = new JSONObject(s.toString());
				int result_code = jObject.getInt("result_code");
				String result_data = jObject.getString("data");
				responseCallback.onResponse(result_code, result_data);

			} catch (ClientProtocolException e) {
				// Log exception
				e.printStackTrace();
				responseCallback.onResponse(-1, "ClientProtocolException");
			} catch (IOException e) {
				// Log exception
				e.printStackTrace();
				responseCallback.onResponse(-1, "IOException");
			}
		} catch (Exception e) {
			// Log exception
			e.printStackTrace();
			// Any other failure, JSON errors included, reports -1 with the text "IOException", the
			// same as a network IOException.
			responseCallback.onResponse(-1, "IOException");
		}
	}

	///// native JNI /////
	public static native void MvalidateResponse(int responseSelf, int result_code, String result_data, int jniCallbackID);

}
