/*
 * Shows the splash layout with a spinning progress indicator, waits up to five seconds on a
 * background thread, then closes itself and starts MainActivity. The thread waits on its own
 * monitor, and onTouchEvent notifies that same monitor, so a touch ends the wait early. Either
 * way, the finally block performs the hand-off.
 */
package com.garsalio.communication_tablet;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ProgressBar;

import com.garsalio.communicationtablet.R;

/*
 * Classe splashscreen, visualizza una pagina di benvenuto
 * per 5000 millisecondi e poi parte l'activity principale
 */
public class SplashScreen extends Activity {
	// ------------variabili---------------------------------------------------
	// thread in attesa sulla splash screen
	private Thread splashTread;
	// tempo in cui rimarrà visibile la splash screen
	protected int _splashTime = 5000;
	// progressbar rotante
	private ProgressBar progress;

	/**
	 * Window features must be requested before content is set, which is why requestWindowFeature
	 * runs before setContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// richiedo di avere il progresso
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// associo il layout xml all'activity java
		setContentView(R.layout.splash);
		// progresso animato
		progress = (ProgressBar) findViewById(android.R.id.progress);
		this.setProgressBarIndeterminateVisibility(true);
		// splash e main thread
		final SplashScreen screen = this;
		splashTread = new Thread() {
			// metodo di attesa della splash screen
			@Override
			public void run() {
				try {
					// synchronized(this) locks the Thread object itself, the same object
					// onTouchEvent synchronizes on and notifies.
					synchronized (this) {
						// attesa della splash screen
						wait(_splashTime);
					}
				} catch (InterruptedException e) {
				} finally {
					// finita l'attesa, disabilito il progresso (dal thread della UI, che possiede la finestra)
					SplashScreen.this.runOnUiThread(new Runnable() {
						public void run() {
							SplashScreen.this.setProgressBarIndeterminateVisibility(false);
						}
					});
					// chiudo la splash screen
					SplashScreen.this.finish();
					// creo un intent con il mio main activity
					Intent i = new Intent();
					// screen is the activity, used as the Context for this explicit intent.
					i.setClass(screen, MainActivity.class);
					// faccio partire l'intent
					SplashScreen.this.startActivity(i);
				}
			}
		};
		splashTread.start();
	}

	// metodo ontouch: se avviene un tocco sullo schermo interrompe l'attesa
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Only the press ends the wait; returning true consumes every touch event.
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (splashTread) {
				splashTread.notifyAll();
			}
		}
		return true;
	}

	// metodo che controlla se il device ha una connessione
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True only when an active network exists and reports connected; with no active network
		// getActiveNetworkInfo gives null and this returns false.
		return ((netInfo != null) && netInfo.isConnected());
	}
}
