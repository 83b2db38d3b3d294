/*
 * Holds a request as a method name plus a Parameter of app id, optional action and product ids.
 * Private constructors make the static factories the only way in. makeParam(appid, pids...) leaves
 * action null, while the three-argument form takes an action and an array. A null array leaves
 * product_id empty. Because the third argument in makeParam("app", "x", "y") is a String and not a
 * String[], that call resolves to the varargs form and yields action null with product_id [x, y].
 */
package com.telrivo.oppatank.google;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
	
	public final String method;
    public final Parameter param;
	
    private CommandRequest(String method, Parameter param) {
        this.method = method;
        this.param = param;
    }
    
    public static CommandRequest makeRequest(String method, Parameter param) {
        return new CommandRequest(method, param);
    }
	
	public static class Parameter {
        public final String appid;
        public final String action;
        public final List<String> product_id = new ArrayList<String>();

        private Parameter(String appid, String action, String... pids) {
            this.appid = appid;
            this.action = action;
            if (pids != null) {
                for (String pid : pids) {
                    product_id.add(pid);
                }
            }
        }
        
        private Parameter(String appid, String... pids) {
            this.appid = appid;
            this.action = null;
            if (pids != null) {
                for (String pid : pids) {
                    product_id.add(pid);
                }
            }
        }
        
        public static Parameter makeParam(String appid, String... pids) {
            return new Parameter(appid, pids);
        }

        public static Parameter makeParam(String appid, String action, String[] pids) {
            return new Parameter(appid, action, pids);
        }
    }
}
