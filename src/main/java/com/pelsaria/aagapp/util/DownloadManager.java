/*
 * Runs web-service requests off the main thread and delivers each outcome through
 * DownloadManagerCallback. Each public method starts a new Thread that builds a RestClient for the
 * same endpoint with a task parameter and executes it. The thread then posts dm_callback with the
 * response text, or dm_error_callback with the exception, to handler, tagged with a method name.
 * Because handler comes from the no-argument constructor, callbacks run on the Looper thread that
 * built this object, so construction needs a thread with a Looper. Calls are independent, so
 * results may arrive in any order.
 */
package com.pelsaria.aagapp.util;

import android.os.Handler;
import android.util.Log;

/**
 * a download manager that will download content in the background
 *
 *
 */
public class DownloadManager {

	/**
	 * Never checked for null; a NullPointerException, like any exception thrown inside a callback,
	 * is caught and only logged.
	 */
	private DownloadManagerCallback callback;

	/**
	 * tag to use when using logcat (for debugging)
	 */
	public static String TAG="Leaders";

	public DownloadManager(DownloadManagerCallback callback){
		this.callback=callback;
	}


	private Handler handler = new Handler();

	/**
	 * Sent as a GET request; the numbers and the date string go as text, and a null categoryLMD is
	 * sent as the text null because of string concatenation.
	 */
	public void getCategoryList(final int width,final int height,final String categoryLMD){



		Thread t = new Thread(){

			public void run() {

				RestClient client = new RestClient("http://api.example/ws/webservice.php");
				client.AddParam("task", "getCategoryList");
				client.AddParam("width", ""+width);
				client.AddParam("height", ""+height);
				client.AddParam("last_modified_date", ""+categoryLMD);
				try
				{
					client.Execute(RestClient.RequestMethod.GET);

					// Read on the worker thread and held in a final local so the posted Runnable
					// can hand it over on the handler thread.
					final String response = client.getResponse();

					handler.post(new Runnable() {
						public void run() {
							try {
								callback.dm_callback(response,"getCategoryList");
							} catch (Exception e) {
								Log.e(TAG,"callback.dm_callback(e,\"getCategoryList\");",e);
							}
						}
					});

				}
				catch (final Exception e)
				{
						// Any failure of Execute or getResponse goes to the error callback on the
						// handler thread, and the success callback is not called.
						handler.post(new Runnable() {
							public void run() {
								try {
									callback.dm_error_callback(e,"getCategoryList");
								} catch (Exception e) {
									Log.e(TAG,"dm_error_callback(e,\"getCategoryList\");",e);
								}
							}
						});
				}

			}
		};
		t.start();

	}
	/**
	 * The only request here sent with POST; a null date is sent as the text null.
	 */
	public void getArticleList(String articleLMD,String articleFMD){

		final String articleLMDf = articleLMD;
		final String articleFMDF = articleFMD;

		Thread t = new Thread(){

			public void run() {
				RestClient client = new RestClient("http://api.example/ws/webservice.php");
				client.AddParam("task", "getArticleList");
				client.AddParam("last_modified_date", ""+articleLMDf);
				client.AddParam("first_modified_date", ""+articleFMDF);
				try
				{
					client.Execute(RestClient.RequestMethod.POST);
					final String response = client.getResponse();

					handler.post(new Runnable() {
						public void run() {
							try {
								callback.dm_callback(response,"getArticleList");
							} catch (Exception e) {
								Log.e(TAG,"callback.dm_error_callback(e,\"getArticleList\");",e);
							}
						}
					});

				}
				catch (final Exception e)
				{
					handler.post(new Runnable() {
						public void run() {
							try {
								callback.dm_error_callback(e,"getArticleList");
							} catch (Exception e) {
								Log.e(TAG,"callback.dm_error_callback(e,\"getArticleList\");",e);
							}
						}
					});
				}

			}
		};
		t.start();

	}

	/**
	 * paramStr is passed through unchanged as the params value.
	 */
	public void getComponentData(final String paramStr){

		Thread t = new Thread(){

			public void run() {

				RestClient client = new RestClient("http://api.example/ws/webservice.php");
				client.AddParam("task", "getComponentData");
				client.AddParam("params", ""+paramStr);
				try
				{
					client.Execute(RestClient.RequestMethod.GET);

					final String response = client.getResponse();

					handler.post(new Runnable() {
						public void run() {
							try {
								callback.dm_callback(response,"getComponentData");
							} catch (Exception e) {
								Log.e(TAG,"dm_callback(e,\"getComponentData\");",e);
							}
						}
					});

				}
				catch (final Exception e)
				{
						handler.post(new Runnable() {
							public void run() {
								try {
									callback.dm_error_callback(e,"getComponentData");
								} catch (Exception e) {
									Log.e(TAG,"callback.dm_error_callback(e,\"getComponentData\");",e);
								}
							}
						});
				}

			}
		};
		t.start();

	}
	
	/**
	 * The server task is deleteCategoryArticles, but callbacks are tagged getTrashList, so callers
	 * must match on that tag.
	 */
	public void getTrashList() {

        Thread t = new Thread(){

            public void run() {

                RestClient client = new RestClient("http://api.example/ws/webservice.php");
                client.AddParam("task", "deleteCategoryArticles");
                try
                {
                    client.Execute(RestClient.RequestMethod.GET);
    
                    final String response = client.getResponse();
    
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                callback.dm_callback(response,"getTrashList");
                            } catch (Exception e) {
                                Log.e(TAG,"callback.dm_callback(e,\"getTrashList\");",e);
                            }
                        }
                    });
    
                }
                catch (final Exception e)
                {
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    callback.dm_error_callback(e,"getTrashList");
                                } catch (Exception e) {
                                    Log.e(TAG,"dm_error_callback(e,\"getTrashList\");",e);
                                }
                            }
                        });
                }

            }
        };
        t.start();


    }


	

}
