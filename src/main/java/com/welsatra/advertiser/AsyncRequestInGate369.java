/*
 * Sends a GSRequest as a POST on an AsyncTask and reports the result on the UI thread. send stores
 * the caller's listener, wraps it, and runs a GSRequestTask with this request as its only
 * parameter. doInBackground calls send("POST", timeoutMS) on a worker thread and turns any
 * exception into a GSResponse with error code 500000. onPostExecute passes the response and the
 * caller's context to the wrapper, which forwards them only when a listener is stored.
 */
package com.welsatra.advertiser;

import android.os.AsyncTask;

import com.welsatra.base.GSLogger;
import com.welsatra.base.GSObject;
import com.welsatra.base.GSRequest;
import com.welsatra.base.GSResponse;
import com.welsatra.base.GSResponseListener;

public class AsyncRequestInGate369 extends GSRequest {
    /**
     * Given in milliseconds and passed to each background send.
     */
    private int timeoutMS;
  
    private class GSRequestTask extends AsyncTask <GSRequest, Void,GSResponse>{
    	 GSResponseListener asyncListener;
    	 /**
    	  * Opaque value handed back unchanged to the listener.
    	  */
    	 Object context;
    	 public GSRequestTask(GSResponseListener listener,Object context)
         {
    		 asyncListener=listener;
        
    		 this.context=context;
         }
        /**
         * runs asynchronously in background thread. calls api to get response.
         */
        @Override
        protected GSResponse doInBackground(GSRequest... params) {
            GSRequest req= null;
            GSResponse res = null;
            try 
            {
                req= params[0];
                res = req.send("POST",timeoutMS);
            } 
            catch (Exception ex) 
            {
                // req stays null only when params[0] itself throws, so that response has an empty
                // method and null params and logger.
                if (req !=null)
                    res = new GSResponse(req.getMethod(), req.getParams(), 500000,ex.toString(),req.getLogger());
                else
                    res = new GSResponse("", null, 500000,ex.toString(),null);
            }
            return res;
        }
         
        /**
         * called in UI thread. invokes listener with response.
         */
        @Override
        protected void onPostExecute(GSResponse serverResponse) 
        {  
           
        	if(asyncListener != null) 
            {
        		if(serverResponse.getErrorCode() != 0)
                {
                }
                if(getParams().getBool("reportError", true)) // errors are reported by default
                {
                    
                }
	    		// The listener gets this request's apiMethod together with the response and the
	    		// context given to send.
	    		asyncListener.onGSResponse(apiMethod, serverResponse,context);
	    	} 
        }
    }
     
     
    
 
    public AsyncRequestInGate369(String apiKey,  String method, GSObject  gsobject, int timeoutMS, GSLogger GSLogger) {
        // Forwards apiKey, method and the parameter object to GSRequest; the logger and timeout
        // are set afterwards.
        super(apiKey,null, null, method, gsobject, false);
        this.setLogger(GSLogger);
        this.timeoutMS = timeoutMS;
    }
    /**
     * Sends the request asynchronously on a background task.
     */
	private GSResponseListener responseListener;
    @Override
	public void send(GSResponseListener _responseListener, Object context) 
    {
        // The wrapper reads this field when the response arrives, so a later send before
        // completion redirects earlier results to the newer listener.
        responseListener = _responseListener;
        
        
        GSRequestTask task =  new GSRequestTask(new GSResponseListener(){
        	public void onGSResponse(String method, GSResponse response, Object context)
        	{
        		if(responseListener != null) {
        			responseListener.onGSResponse(method, response,context);
        		}
        		
        	}
        	
        }, context);
        // This request becomes params[0] in doInBackground.
        task.execute(this);


    }
     
}
