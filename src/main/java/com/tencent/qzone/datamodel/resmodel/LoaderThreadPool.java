/*
 * Creates num BitmapLoaderCustomer workers that share one listener, and starts each on its own
 * thread when startAll is called.
 */
package com.tencent.qzone.datamodel.resmodel;

class LoaderThreadPool {

	private ResLoaderCustomer customers[];
	private ResLoadListener listener;

	public LoaderThreadPool(int num, ResLoadListener listener) {
		customers = new BitmapLoaderCustomer[num];
		this.listener = listener;

	}

	public void startAll() {
		for (int i = 0; i < customers.length; i++) {
			// Each call builds and starts new threads, so a second call adds more workers.
			customers[i] = new BitmapLoaderCustomer(listener);
			new Thread(customers[i]).start();
		}
	}

}
