/*
 * Sends one JSON POST over HTTPS and returns the response body, turning failures into checked
 * exceptions. sendRequest builds the URL from the request's action, writes its data, reads the
 * whole body and then branches on the status code. Only 2xx bodies reach handleResponse, which
 * uses isEmptyResponse and parseResponse to reject empty bodies and server-reported JsonErrors.
 * Every failure path sends a Google Analytics event through a tracker created on each call, and
 * server-reported errors also go to Crashlytics before being thrown. A null request returns null
 * without any network activity.
 */
package com.renvilia.spotlime.network.request;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.R;
import com.renvilia.spotlime.model.JsonError;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenUncatchedErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.parsing.ResponseParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class HttpRequestSender {
	
	/**
	 * Returns the raw body for 2xx and 3xx statuses, while 4xx and 5xx throw
	 * GenericNetworkException with the body as the message. Statuses outside 200–599 match no
	 * branch and also return the body. For example, a 302 sends one tracker event and returns
	 * whatever body was read.
	 */
	public static String sendRequest(NetworkRequest networkRequest, Context context) throws GenericNetworkException, MalformedContentException, NullResponseErrorException, GenResponseErrorException {
    	
    	// This stays null when networkRequest is null, and is then returned as is.
    	String responseContent = null;
    	if(networkRequest!=null) {

            // Add Analytics Tracker
            Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
            
    		// The action is appended to the fixed base path without encoding, so an action of
    		// "login" yields a URL ending in /api/login.
    		String link = "https://secure.example/api/" + networkRequest.getAction();
    		String data = networkRequest.getData();
    		HttpsURLConnection conn = null;

    		try {
    			URL url = new URL(link);
    			conn = (HttpsURLConnection) url.openConnection();
    			conn.setRequestMethod("POST");
    			conn.setDoOutput(true);
    			conn.setUseCaches(false);
    			// The 30 s connect and read timeouts surface as an IOException, which the handler
    			// below maps to GenericNetworkException.
    			conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
    			conn.setRequestProperty("Content-Type", "application/json");
    			conn.setRequestProperty("Accept",  "application/json");
    			conn.setAllowUserInteraction(false);
    			conn.connect();

    			OutputStream os = conn.getOutputStream();
    			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");        
    			// The data is encoded as UTF-8; the body must be written and the stream closed
    			// before getResponseCode waits for the reply.
    			writer.write(data);
    			writer.flush();
    			writer.close();
    			os.close();

    			int responseCode = conn.getResponseCode();

    			final StringBuffer response = new StringBuffer();
    			// Statuses of 400 and above are read from the error stream, because getInputStream
    			// throws for them. getErrorStream may return null, so an empty stream replaces it
    			// and the body becomes "".
    			InputStream stream = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
    			if (stream == null) {
    				stream = new ByteArrayInputStream(new byte[0]);
    			}
    			final InputStreamReader isReader = new InputStreamReader(stream,"utf-8");
    			final BufferedReader in = new BufferedReader(isReader);

    			String inputLine;
    			// readLine drops line breaks, so a multi-line body is concatenated into a single
    			// line.
    			while ((inputLine = in.readLine()) != null) {
    				response.append(inputLine);
    			}
    			in.close();
    			isReader.close();
    			stream.close();
        		responseContent = response.toString();

    			// Only success statuses are checked for an embedded error, so a 2xx whose body
    			// parses to a JsonError still throws.
    			if (responseCode >= 200 && responseCode < 300) {
    				//OK

    				//check for errors

		    		handleResponse(networkRequest, responseContent, tracker, context);

    			} else if (responseCode >= 300 && responseCode < 400) {
					// A 3xx status is tracked as a server-down event but does not throw, so the
					// caller receives the body.
					tracker.send(
						new HitBuilders.EventBuilder()
							.setCategory("No connection")
							.setAction("error")
							.setLabel("Server down - " + responseCode)
							.build()
					);
    			} else if (responseCode >= 400 && responseCode < 500) {
					tracker.send(
						new HitBuilders.EventBuilder()
							.setCategory("No connection")
							.setAction("error")
							.setLabel("Server down - " + responseCode)
							.build()
					);
    				// The body read from the error stream becomes the exception message.
    				throw new GenericNetworkException(response.toString());
    			} else if (responseCode >= 500 && responseCode < 600) {
					tracker.send(
						new HitBuilders.EventBuilder()
							.setCategory("No connection")
							.setAction("error")
							.setLabel("Server down - " + responseCode)
							.build()
					);
    				throw new GenericNetworkException(response.toString());
    			}

    		} catch (MalformedURLException ex) {
                // MalformedURLException subclasses IOException, so this clause must come before
                // the IOException clause in order to map to MalformedContentException.
                String event = networkRequest.getAction();
    			ThrowableExtension.printStackTrace(ex);
				tracker.send(
					new HitBuilders.EventBuilder()
						.setCategory("errore")
						.setAction(event)
						.setLabel(ex.getMessage())
						.build()
				);
    			throw new MalformedContentException(ex.getMessage());
            } catch (SSLHandshakeException ex) {
                // SSLHandshakeException also subclasses IOException; it is caught separately but
                // mapped to the same GenericNetworkException.
                String event = networkRequest.getAction();
                ThrowableExtension.printStackTrace(ex);
                tracker.send(
                    new HitBuilders.EventBuilder()
                        .setCategory("errore")
                        .setAction(event)
                        .setLabel(ex.getMessage())
                        .build()
                );
                throw new GenericNetworkException(ex.getMessage());
            } catch (IOException ex) {
                // Covers timeouts, refused connections and read errors; the exception's message,
                // which may be null, becomes both the event label and the new message.
                ThrowableExtension.printStackTrace(ex);
                String event = networkRequest.getAction();
                tracker.send(
                    new HitBuilders.EventBuilder()
                        .setCategory("errore")
                        .setAction(event)
                        .setLabel(ex.getMessage())
                        .build()
                );
                throw new GenericNetworkException(ex.getMessage());
            } finally {
    			// This runs on every exit, including the throws above; conn is still null if URL
    			// construction or openConnection failed.
    			if(conn != null) {
    				conn.disconnect();//release resources
    			}    			
    		}
		}
    	return responseContent;
    }
	
    /**
     * Throws NullResponseErrorException for an empty body, and GenResponseErrorException when
     * parseResponse finds a JsonError. Returning normally means the body carried no error.
     */
    private static void handleResponse(NetworkRequest networkRequest, String responseContent, Tracker tracker, Context context) throws NullResponseErrorException, GenResponseErrorException {
        if(isEmptyResponse(networkRequest, responseContent)) {
            throw new NullResponseErrorException("null response");
        } else {
            JsonError error = parseResponse(networkRequest, responseContent);
            if(error != null) {

                String event = networkRequest.getAction();
                tracker.send(
                    new HitBuilders.EventBuilder()
                        .setCategory("errore")
                        .setAction(event)
                        .setLabel(error.getCode()+" "+error.getErrorType()+" "+error.getLocalizedDescription())
                        .build()
                );

                // The exception is created before logging so that the same instance is logged to
                // Crashlytics and then thrown.
                GenResponseErrorException responseEx = new GenResponseErrorException(error);

                // crashlytics
                Crashlytics.setString("Request", networkRequest.getAction());
                // These Crashlytics keys attach the request action and raw input to the exception
                // logged next.
                Crashlytics.setString("Input", networkRequest.getData());
                // Errors flagged by isGenUncatchedError are logged as a GenUncatchedErrorException
                // whose message includes the request; in both cases the caller receives
                // responseEx.
                if(error.isGenUncatchedError()) {
                    Crashlytics.logException(new GenUncatchedErrorException(networkRequest, error));
                } else {
                    Crashlytics.logException(responseEx);
                }

            	throw responseEx;
            	
            }
        }
    }

	/**
	 * True for null, "" or the four-letter text null, which is what a JSON null reply reads as;
	 * networkRequest plays no part in the result.
	 */
	private static boolean isEmptyResponse(NetworkRequest networkRequest, String responseContent) {
    	if(responseContent == null || responseContent.isEmpty() || responseContent.equals("null")) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	/**
	 * Returns ResponseParser's JsonError for a non-empty body and null otherwise; the repeated
	 * emptiness check keeps empty input from reaching the parser.
	 */
	private static JsonError parseResponse(NetworkRequest networkRequest, String responseContent) {
		
		JsonError result = null;
		if(!isEmptyResponse(networkRequest, responseContent)) {
			//check error
			JsonError parsedError = ResponseParser.parseError(responseContent);
			
			if(parsedError != null) {
				result = parsedError;
			}
        }

		return result;
	} 

}
