/*
 * Sends HTTP GET requests and returns the response body as one string. Each initializeClient
 * overload opens and configures a connection, optionally adds request headers, then reads the
 * reply through getResponse. Headers must be set before getResponse, because the request is sent
 * when the response code is read.
 */
package com.meltatix.cmxsdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/*******************************************************************************
 * HttpURLConnection : Client to call a RESTful service : GET 
 * 					   this class only call the pass parameter service ,and set them , and get response
 * 					   calling through this class would return the whole string as response  
*******************************************************************************/
public class ServiceCall {

	private static final String TAG = "ServiceCall";

	/**
	 * Each call opens its own connection, so calls may run at the same time.
	 */
	private static HttpURLConnection initializeConnection(String strURL) throws IOException{
		Logger.debug(TAG, ">> "+strURL);
		URL url = new URL(strURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(100000); //MILLISECONDS
		conn.setConnectTimeout(150000); //MILLISECONDS
		conn.setRequestMethod("GET");		
		conn.setRequestProperty("User-Agent", "Mozilla/5.0");
		return conn;
	}
	
	public static String initializeClient(String strUrl)  throws IOException{
		HttpURLConnection conn = initializeConnection(strUrl);
		return getResponse(conn);
	}

	public static String initializeClient(String strUrl,String param,String value) throws IOException{	
		HttpURLConnection conn = initializeConnection(strUrl);
		conn = setParamsAndValues(conn, param, value);
		return getResponse(conn);
	}
	public static String initializeClient(String strUrl,String[] params,String[] values)  throws IOException{		
		HttpURLConnection conn = initializeConnection(strUrl);	
		conn = setParamsAndValues(conn, params, values);
		return getResponse(conn);
	}
	/**
	 * The param and value are sent as an HTTP request header, not a query parameter; a failure is
	 * logged and the connection is returned unchanged.
	 */
	private static HttpURLConnection setParamsAndValues(HttpURLConnection con,String param,String value){		
		try{
			con.setRequestProperty(param, value);
		}catch(Exception e){
			Logger.debug(TAG, e);
		}
		return con;
	}
	
	private static HttpURLConnection setParamsAndValues(HttpURLConnection con,String[] params,String[] values){
		// values needs at least as many entries as params; a missing value throws inside the try,
		// so that header is logged and skipped.
		for(int i = 0 ; i < params.length ; i++){
			try{
				con.setRequestProperty(params[i], values[i]);
			}catch(Exception e){
				Logger.debug(TAG, e);
			}
		}
		return con;
	}

	private static String getResponse(HttpURLConnection con) throws IOException{
		// getResponseCode sends the request and waits for the status line; a non-200 status
		// returns an empty string, the same as an empty body.
		int responseCode = con.getResponseCode();
		BufferedReader in;

		String response = "";
		String inputLine;		
		if (responseCode == HttpURLConnection.HTTP_OK) {
			in = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
			while ((inputLine = in.readLine()) != null) {
				// readLine strips line endings, so a multi-line body comes back joined with no
				// separators.
				response += inputLine;
			}	 
			in.close();
		} 

		con.connect();	
		return response;
	}
}
