/*
 * Gathers inputs for locating the device: GPS and network location updates, the serving GSM cell
 * with its operator codes, the neighbouring cell ids, and a WiFi scan. startLocating first resets
 * through stopLocating, then starts each source and posts a timeout message with oprationID to the
 * handler after the given seconds. stopLocation later removes the location listener and the WiFi
 * receiver, cancels that message, and reports success through LocationNotification only if a
 * serving cell was read. The collected values stay in fields read through the getters, and the
 * WiFi receiver and update listener are both handed this engine.
 */
package com.tencent.qq.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationEngine{
	WifiManager wifi_Manager = null ;
	BroadcastReceiver wifiReceiver = null;
	/**
	 * Handed out directly by getWifiResults, so callers see this same list object.
	 */
	List wifiResults = new ArrayList (); // 保存wifi扫描结果
	/**
	 * True once startScan has been called; stopLocation unregisters the WiFi receiver only when it
	 * is set.
	 */
	boolean wifiScanStarted = false ;
	boolean wifiEnabledByApplication = false ;
	private TelephonyManager telephonyManager = null ;
	LocationManager locationManager = null ;
    LocationListener locationListener = null ;
    /**
     * Guards against requesting location updates twice and tells the stop methods whether
     * removeUpdates is needed.
     */
    boolean isGpsStart = false ;//是否采集gps信息
	boolean isStartLocation = false ; //是否启用定位
	/**
	 * Holds neighbouring cell ids as Integer values; readCellInfo appends and stopLocating clears.
	 */
	private List  nbCellInfo = new ArrayList() ;//附近基站信息
	private Context context ;
	LocationNotification locationNF ;
	Handler hadler ;
	/**
	 * The message what value used for the timeout, so only this engine's pending timeout is
	 * removed.
	 */
	int oprationID ; 
	private int operatorMcc ; //运营商mcc , mnc
	private int operatorMnc ;
	
	/**
	 * Zero means not read; stopLocation treats lac 0, or cid 0 or -1, as a failed locate.
	 */
	int lac ;
	int cid;
	int signalStrength;
	int signalQuality;
	int signalLevel;

	
	public LocationEngine( Context context , LocationNotification l , Handler h , int operationId){
		this.context = context ;
		this.locationNF = l ;
		this.hadler  = h ;
		this.oprationID = operationId ;
		operatorMcc = 0 ; 
		operatorMnc = 0 ;
		lac  = 0;
		cid = 0;
		signalStrength = 0;
		signalQuality = 0;
		signalLevel= 0;
	}
	/**
	 *  
	 * @param sec 秒
	 * @param isGps 是否采集集Gps
	 */
	public void startLocating(int sec , boolean isGps){
		// Resetting first removes any earlier listener and timeout and clears old cell data, so
		// repeated calls do not stack registrations or mix results.
		this.stopLocating();
		this.isStartLocation = isGps;
		//request location updates if gps is wanted
		if (isGps) {
	        if (!this.isLocationEnabled()){
	            isStartLocation = false;
	        }
	        this.requestGpsUpdates(sec);//开始采集gps信息
		}

		//get cell info.
		this.readCellInfo();

		//start wifi scan
		this.scanWifi();
		
		if (this.hadler != null){
            // The timeout is sec seconds in milliseconds, e.g. sec 30 posts the message after
            // 30000 ms.
            this.hadler.sendEmptyMessageDelayed(this.oprationID, sec*1000);
		}
	}
	public void stopLocating(){
		//stop gps
		if (this.isGpsStart){
            if (this.locationManager != null){
                this.locationManager.removeUpdates(this.locationListener);
                this.locationListener = null;
            }
            this.isGpsStart = false;
		}
        //stop overtime
		if (this.hadler != null){
            // Cancels only messages with this engine's id, leaving other handler messages pending.
            this.hadler.removeMessages(oprationID);
		}
		
		// Clears the previous reading back to zero, the value stopLocation counts as failure.
		this.operatorMcc = 0;
		this.operatorMnc = 0;
		this.lac = 0;
		this.cid = 0;
		this.signalStrength = 0;
		this.signalQuality = 0;
		this.signalLevel = 0;

        //set locating flag
		this.isStartLocation = false;

        //clear neighboring cells
		this.nbCellInfo.clear();
	}

    //read local cell info
	private void readCellInfo()
	{
		// Fetched once on first use and kept for later calls.
		if(telephonyManager == null){
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
		}
		if(telephonyManager != null){
			CellLocation cell = telephonyManager.getCellLocation();
			// Only GSM cell locations are read; any other kind leaves lac, cid and the operator
			// codes at zero.
			if ((cell != null) && (cell instanceof GsmCellLocation)){
	            GsmCellLocation gsmCell = (GsmCellLocation)cell;
	            this.lac = gsmCell.getLac();
	            this.cid = gsmCell.getCid();
	            String opt = telephonyManager.getNetworkOperator();
	            if ((opt != null) && (opt.length() != 0))
	            {
	              // The operator string is split after three characters: for "31026" the first
	              // part gives 310 and the rest gives 26.
	              this.operatorMcc = Integer.parseInt(opt.substring(0, 3));
	              this.operatorMnc = Integer.parseInt(opt.substring(3));
	            }
	            List cells = telephonyManager.getNeighboringCellInfo();
	            if (cells != null){
                    Iterator iterator = cells.iterator();
                    while(iterator.hasNext()){
                      NeighboringCellInfo neighboringcellinfo = (NeighboringCellInfo)iterator.next();
                      // Only the cell id of each neighbour is kept.
                      this.nbCellInfo.add(Integer.valueOf(neighboringcellinfo.getCid()));
                    } //end while
	            }// end If
			}//end If
		}

	}
    //start wifi scan...
	private void scanWifi(){
	    if (wifi_Manager == null){
    		wifi_Manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE) ;
	    }//end If
	    
		if(wifi_Manager.isWifiEnabled()){//If wifi is enable , ready to scan 
		    // The receiver for scan-result broadcasts is registered once and kept until
		    // stopLocation unregisters it.
		    if (this.wifiReceiver == null){
		      IntentFilter intentfilter = new IntentFilter();
			  intentfilter.addAction("android.net.wifi.SCAN_RESULTS");
			  this.wifiReceiver = new WifiScanReceiver(this);
			  context.registerReceiver(this.wifiReceiver, intentfilter);
		    }//end If
		    if (this.wifi_Manager != null){
		        if (!this.wifi_Manager.isWifiEnabled()){
		          this.wifiEnabledByApplication = false;
		          this.wifi_Manager.setWifiEnabled(true);
		        }else{
		          this.wifiEnabledByApplication = true;
		        }
		        this.wifi_Manager.startScan();
		        this.wifiScanStarted = true;
		      }//end If
		}
	}
	//start collect GPS data...
	private void requestGpsUpdates(int sec) {
		// Skips registration when updates are already running, so the listener is never registered
		// twice.
		if(!isGpsStart){
			if(this.locationManager == null){
				this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if(this.locationManager == null){
					return ;
				}
			}
			
			// A listener left from an earlier run is reused; the stop methods set it to null after
			// removing it.
			if(this.locationListener == null){
				this.locationListener = new LocationUpdateListener(this);
			}
			// Both providers share one listener, with updates at most every 2000 ms and only after
			// 100 m of movement.
			this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000L , 100.0F ,  locationListener);
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L ,  100.0F ,  locationListener);
			this.isGpsStart = true ;
		}
	}
	/**
	 * Returns true when either the GPS or the network provider is enabled, and false when the
	 * location service is unavailable.
	 */
	public boolean isLocationEnabled(){
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(lm != null){
			boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			return isGpsEnabled || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ;
		}else{
			return false ;
		}
	}
	/**
	 * Ends a locating run and reports the result: true and status 1 when a serving cell was read,
	 * otherwise false and status 0; in both cases the pending timeout is removed.
	 */
	public boolean stopLocation(){
		if(this.isGpsStart){// 移除位置监听
			this.locationManager.removeUpdates(this.locationListener);
			this.locationListener = null ;
			this.isGpsStart = false ;
		}
		if(this.wifiScanStarted){// 移除wifi 搜索监听
			context.unregisterReceiver(this.wifiReceiver);
			this.wifiReceiver = null;
			this.wifiScanStarted = false ;
		}
		if ((this.lac == 0) || (this.cid == 0) || (this.cid == -1))
		{
			this.locationNF.onLocationStatus(0);//定位失败
		    this.hadler.removeMessages(this.oprationID);
		    return false;
		}
		this.locationNF.onLocationStatus(1);//定位成功
	    this.hadler.removeMessages(this.oprationID);
		return true;
	}
	public int getOperatorMcc()
	{
		return this.operatorMcc;
	}

	public int getOperatorMnc()
	{
	    return this.operatorMnc;
	}

	public int getLac()
	{
	    return this.lac;
	}

	public int getCid()
	{
	    return this.cid;
	}

	public int getSignalStrength()
	{
	    return this.signalStrength;
	}
	
	public int getSignalLevel()
	{
	    return this.signalLevel;
	}
	
	  public int getSignalQuality()
	  {
	    return this.signalQuality;
	  }
    
	public List getWifiResults()
	{
	    return this.wifiResults;
	}	

	public List getNeighborCellIds()
	{
	    return this.nbCellInfo;
	}
	
}
