/*
 * Gets current conditions and a three-day outlook, either for a device location fix or for a saved
 * place name, and reformats them for a watch. Preferences decide each branch: automatic or manual
 * location, GPS or network fix, OpenWeatherMap or Yahoo, Celsius or Fahrenheit, day means or
 * max/min values, and which payload to send. Results are turned into bytes with Gson and handed to
 * enviarMensajeReloj, whose worker thread stops the service once its send ends. Field modo is
 * written before each fetch starts and read when that fetch's result arrives. Many failure paths
 * end in stopSelf with nothing sent.
 */
package com.cyrolin.watch.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.cyrolin.watch.R;
import com.cyrolin.watch.Weather.JSONWeatherParser;
import com.cyrolin.watch.Weather.WeatherHttpClient;
import com.cyrolin.watch.Weather.model.DayForecast;
import com.cyrolin.watch.Weather.model.Weather;
import com.cyrolin.watch.Weather.model.WeatherAndForecast;
import com.cyrolin.watch.Weather.model.WeatherForecast;
import com.cyrolin.watch.data.Ajustes;
import com.cyrolin.watch.data.Constantes;
import com.cyrolin.watch.data.InformacionClimaYForecast;
import com.cyrolin.watch.data.Preferencias;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import zh.wang.android.apis.yweathergetter4a.WeatherInfo;
import zh.wang.android.apis.yweathergetter4a.YahooWeather;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherExceptionListener;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherInfoListener;

/**
 * Started-only service that fetches the weather from one of two providers and pushes the result
 * plus the current settings to every connected wearable node. Work is driven by the Google API
 * connection: each start command connects, and onConnected runs the update; a start command
 * that finds the client already connected runs it at once.
 */
public class UpdateWeatherService extends Service implements YahooWeatherInfoListener, YahooWeatherExceptionListener {
	/**
	 * Payload selector copied from preferences in iniciarTareaObtencionTiempo. The result handlers
	 * send only the current conditions for 0, only the forecast for 1, and both for 2; any other
	 * value sends only the settings message.
	 */
	private int modo = 0;
	/**
	 * A single Yahoo client for the whole service; onCreate sets its exception listener, and the
	 * info listener is passed with each query.
	 */
	private YahooWeather mYahooWeather = YahooWeather.getInstance(5000, 5000, true);
	/**
	 * Built in onCreate and connected from onStartCommand; send threads block on it, and onDestroy
	 * disconnects it.
	 */
	private GoogleApiClient googleClient;
	/**
	 * Kept so that a later start or onDestroy can unregister a listener that never received a fix.
	 */
	private LocationListener locListener;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service runs only through start commands.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The client has to exist before onStartCommand, which reads googleClient.isConnected();
		// onCreate always runs first.
		instanciarGoogleClient();
		mYahooWeather.setExceptionListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int idArranque) {
		// connect() on a connected client calls no onConnected, so the update starts here.
		if(googleClient.isConnected())
			actualizarTiempo();
		else
			googleClient.connect();
		// The system may recreate the service after killing it and call this again with a null
		// intent; the intent is never read, so that case works like any other start.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// locListener is null if automatic location was never used, and then there is nothing to
		// unregister.
		if(locListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locListener);
		// Done last so that send threads still running lose their connection only when the service
		// goes away.
		googleClient.disconnect();
	}
	
	/**
	 * Only Wearable.API is added. Suspension and connection failure are ignored, so a failed
	 * connection starts no weather update at all.
	 */
	private void instanciarGoogleClient(){
		googleClient = new GoogleApiClient.Builder(this)
		.addApi(Wearable.API)
		.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnectionSuspended(int cause) {}			
			@Override
			public void onConnected(Bundle bundle) {
				// Every successful connection runs one update, so reconnecting after a disconnect
				// triggers a new fetch.
				actualizarTiempo();	
			}
		})
		.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener(){
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {}
		})
		.build();
	}

	/**
	 * In manual mode the fetch gets a null Location, so the provider code must then work from the
	 * saved place name and never touch loc.
	 */
	private void actualizarTiempo(){
		if(new Preferencias(getApplicationContext()).obtenerLocalizacionAutomatica())
			obtenerLocalizacion();
		else
			iniciarTareaObtencionTiempo(null);
	}

	/**
	 * With a cached fix, weather is fetched at once, and a fresh fix is requested as well. The
	 * listener unregisters itself after the first update, so it fires at most once per call, and
	 * onDestroy unregisters it if no fix came before the service stopped.
	 */
	private void obtenerLocalizacion(){
		// Declared final because the anonymous listener below uses it to unregister itself.
		final LocationManager locManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Preferencias prefs = new Preferencias(this);
		// The GPS preference picks the GPS provider; otherwise the network provider is used.
		final String provider = prefs.obtenerTipoGeoLocalizacionPorGPS() ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

		try{
			// A missing location permission throws here, and the catch swallows it; the request
			// below then throws too and stops the service. A null cached fix just waits for the
			// listener.
			Location loc = locManager.getLastKnownLocation(provider);

			// A cached fix starts a fetch here, and the fresh fix later starts a second one, so a
			// single start can send two rounds of messages.
			if(loc != null)
				iniciarTareaObtencionTiempo(loc);
		}catch(Exception ex){}

		// A listener of an earlier start that got no fix yet is replaced, not left registered.
		if(locListener != null)
			locManager.removeUpdates(locListener);
		// Registered as a field before the request so that onDestroy can remove it even if no fix
		// ever arrives.
		locListener = new LocationListener() {       
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras){}
			@Override
			public void onProviderEnabled(String provider){}
			@Override
			public void onProviderDisabled(String provider){}

			@Override
			public void onLocationChanged(final Location location){
				// The fetch is started before the listener is removed; removing it from inside its
				// own callback is allowed by LocationManager.
				iniciarTareaObtencionTiempo(location);
				locManager.removeUpdates(this);
			}
		};

		try{
			// Minimum interval of 2000 ms and minimum distance of 0 m; since the listener removes
			// itself on the first fix, only that first callback matters.
			locManager.requestLocationUpdates(provider, 2000, 0, locListener);
		}catch(Exception ex){
			// Any failure to register, such as a missing permission or an unknown provider, ends
			// the service because no fix can ever arrive.
			stopSelf();
		}
	}

	/**
	 * Without a network connection only a toast is shown; the service is not stopped and waits for
	 * its next start command.
	 */
	private void iniciarTareaObtencionTiempo(Location loc){		
		if(Constantes.verificaConexion(getApplicationContext())){
			Preferencias prefs = new Preferencias(getApplicationContext());
			// Read here rather than in the callbacks, so the payload kind is fixed when the
			// request goes out.
			modo = prefs.obtenerMostrarForecastClima();

			// OpenWeatherMap uses the JSON task and Yahoo its own client. Any other value
			// fetches nothing.
			if(prefs.obtenerProveedorTiempo() == Preferencias.OPEN_WEATHER_PROVIDER)
				new JSONWeatherAndForecastTask().execute(loc);
			else if(prefs.obtenerProveedorTiempo() == Preferencias.YAHOO_WEATHER_PROVIDER){
				// With automatic location, loc comes from a fix, and its coordinates are passed as
				// plain decimal strings with no rounding, unlike the two-decimal format used in
				// the JSON tasks.
				if(prefs.obtenerLocalizacionAutomatica())
					mYahooWeather.queryYahooWeatherByLatLon(UpdateWeatherService.this, loc.getLatitude() + "", loc.getLongitude() + "", UpdateWeatherService.this);
				else
					mYahooWeather.queryYahooWeatherByPlaceName(UpdateWeatherService.this, prefs.obtenerLocalizacionManual(), UpdateWeatherService.this);
			}
		}else
			Toast.makeText(getApplicationContext(), getString(R.string.msj_no_internet), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each call starts its own thread, because blockingConnect and await block and must not run on
	 * the main thread. One update makes two calls, weather and settings, whose threads run in
	 * parallel with no guaranteed order. With no connected nodes nothing is sent, yet the service
	 * is still stopped.
	 */
	public void enviarMensajeReloj(final String path, final byte[] mensaje){	
		try{
			Thread t = new Thread(new Runnable() {			
				@Override
				public void run() {
					try{
						// Waits at most 5 seconds; if the client is still not connected, the node
						// query throws and the catch swallows the error.
						googleClient.blockingConnect(5, TimeUnit.SECONDS);
						NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();

						for (Node node : nodes.getNodes()) {
							Wearable.MessageApi.sendMessage(googleClient, node.getId(), path, mensaje).await();
						}
					}
					catch(Exception ex){
					}
					finally{
						// Runs whether the send succeeded or threw, so every call to
						// enviarMensajeReloj ends with a stop request.
						stopSelf();
					}
				}
			});
			
			t.start();
		}
		catch(Exception ex){}
	}
	
	/************** YAHOO **********************/
	@Override
	public void onFailConnection(Exception e) {
		// A Yahoo network failure sends nothing and stops the service.
		stopSelf();
	}

	@Override
	public void onFailParsing(Exception e) {        
		// A Yahoo response that cannot be parsed sends nothing and stops the service.
		stopSelf();
	}

	@Override
	public void onFailFindLocation(Exception e) {        
		// A place name or position that Yahoo cannot resolve sends nothing and stops the service.
		stopSelf();
	}

	/**
	 * Yahoo callback. Forecast entry 0 is today and gives today's max and min. Entries 1 to 3 are
	 * the next three days, so the list must hold at least four entries. Otherwise get(3) throws,
	 * the catch stops the service, and nothing is sent.
	 */
	@Override
	public void gotWeatherInfo(WeatherInfo weatherInfo) {	
		try{
			InformacionClimaYForecast info = new InformacionClimaYForecast();

			Preferencias prefs = new Preferencias(getApplicationContext());

			// Temperatura actual
			float gradosCentigrados = weatherInfo.getCurrentTempC();
			float gradosFarenheit = weatherInfo.getCurrentTempF();

			// %.0f rounds to whole degrees, for example 21.6 becomes "22", and the unit preference
			// picks which of the two values is shown.
			String grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);		
			info.informacionClima.temperatura = grados + "º";

			// Ciudad
			info.informacionClima.ciudad = weatherInfo.getLocationCity();

			// Icono
			info.informacionClima.icono = Constantes.getIcon(weatherInfo.getCurrentConditionIconURL());

			// Temperatura máxima
			gradosCentigrados = weatherInfo.getForecastInfoList().get(0).getForecastTempHighC();
			gradosFarenheit = weatherInfo.getForecastInfoList().get(0).getForecastTempHighF();
			grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);
			info.informacionClima.maxTemp = grados + "º";

			// Temperatura mínima
			gradosCentigrados = weatherInfo.getForecastInfoList().get(0).getForecastTempLowC();
			gradosFarenheit = weatherInfo.getForecastInfoList().get(0).getForecastTempLowF();
			grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);
			info.informacionClima.minTemp = grados + "º";

			// Días de forecast
			WeatherInfo.ForecastInfo dia1 = weatherInfo.getForecastInfoList().get(1);
			WeatherInfo.ForecastInfo dia2 = weatherInfo.getForecastInfoList().get(2);
			WeatherInfo.ForecastInfo dia3 = weatherInfo.getForecastInfoList().get(3);

			// Temperaturas forecast
			if(!prefs.obtenerMostrarMaxMin()){
				// Day labels are tomorrow and the next two days from the device date; on a Monday
				// they name Tuesday, Wednesday and Thursday.
				Calendar gc = new GregorianCalendar();
				gc.setTime(new Date());
				gc.add(Calendar.DATE, 1);
				info.informacionForecast.dia1 = Constantes.ConvertirPrimeraLetraMayuscula(Constantes.FORMATO_DIA_TEXTO_CORTO.format(gc.getTime()), true);	
				gc.add(Calendar.DATE, 1);
				info.informacionForecast.dia2 = Constantes.ConvertirPrimeraLetraMayuscula(Constantes.FORMATO_DIA_TEXTO_CORTO.format(gc.getTime()), true);
				gc.add(Calendar.DATE, 1);
				info.informacionForecast.dia3 = Constantes.ConvertirPrimeraLetraMayuscula(Constantes.FORMATO_DIA_TEXTO_CORTO.format(gc.getTime()), true);	

				// In mean mode each day's single temperature is the midpoint of its high and low.
				gradosCentigrados = (dia1.getForecastTempHighC() + dia1.getForecastTempLowC()) / 2;
				gradosFarenheit = (dia1.getForecastTempHighF() + dia1.getForecastTempLowF()) / 2;
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionForecast.temperaturaDia1 = grados + "º";			

				gradosCentigrados = (dia2.getForecastTempHighC() + dia2.getForecastTempLowC()) / 2;
				gradosFarenheit = (dia2.getForecastTempHighF() + dia2.getForecastTempLowF()) / 2;
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionForecast.temperaturaDia2 = grados + "º";		

				gradosCentigrados = (dia3.getForecastTempHighC() + dia3.getForecastTempLowC()) / 2;
				gradosFarenheit = (dia3.getForecastTempHighF() + dia3.getForecastTempLowF()) / 2;
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionForecast.temperaturaDia3 = grados + "º";
			} 
			else{
				gradosCentigrados = dia1.getForecastTempHighC();
				gradosFarenheit = dia1.getForecastTempHighF();
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionForecast.dia1 = grados + "º";			

				gradosCentigrados = dia2.getForecastTempHighC();
				gradosFarenheit = dia2.getForecastTempHighF();
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionForecast.dia2 = grados + "º";		

				gradosCentigrados = dia3.getForecastTempHighC();
				gradosFarenheit = dia3.getForecastTempHighF();
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionForecast.dia3 = grados + "º";

				gradosCentigrados = dia1.getForecastTempLowC();
				gradosFarenheit = dia1.getForecastTempLowF();
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionForecast.temperaturaDia1 = grados + "º";			

				gradosCentigrados = dia2.getForecastTempLowC();
				gradosFarenheit = dia2.getForecastTempLowF();
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionForecast.temperaturaDia2 = grados + "º";		

				gradosCentigrados = dia3.getForecastTempLowC();
				gradosFarenheit = dia3.getForecastTempLowF();
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionForecast.temperaturaDia3 = grados + "º";
			}

			// Iconos forecast
			info.informacionForecast.iconoDia1 = Constantes.getIcon(dia1.getForecastConditionIconURL());
			info.informacionForecast.iconoDia2 = Constantes.getIcon(dia2.getForecastConditionIconURL());
			info.informacionForecast.iconoDia3 = Constantes.getIcon(dia3.getForecastConditionIconURL());	

			switch (modo) {
			case 0:
				enviarMensajeReloj("PATH_MSG_TIEMPO", new Gson().toJson(info.informacionClima).getBytes());
				break;
			case 1:
				enviarMensajeReloj("PATH_MSG_TIEMPO_FORECAST", new Gson().toJson(info.informacionForecast).getBytes());
				break;
			case 2: 
				enviarMensajeReloj("PATH_MSG_TIEMPO_ACTUAL_Y_FORECAST", new Gson().toJson(info).getBytes());
				break;
			}

			// Settings are sent after every successful update, whatever modo is, so the watch also
			// gets the unit and display preferences.
			enviarMensajeReloj("PATH_AJUSTES", new Gson().toJson(new Ajustes(prefs)).getBytes());

			// Reached only if nothing above threw, so a failed build leaves the last-update time
			// unchanged.
			new Preferencias(this).guardarUltimaActualizacionTiempo();
		}catch(Exception ex){
			stopSelf();
		}
	}
	/**********************************************/

	private class JSONWeatherAndForecastTask extends AsyncTask<Location, Void, WeatherAndForecast> {

		/**
		 * Runs off the main thread and asks for the current weather plus a four-day forecast, with
		 * coordinates formatted to two decimals. Any exception is swallowed and the blank objects
		 * built above are returned, so onPostExecute must handle them.
		 */
		@Override
		protected WeatherAndForecast doInBackground(Location... params) {			
			WeatherAndForecast weatherAndForecast = new WeatherAndForecast();
			Weather weather = new Weather();
			WeatherForecast forecast = new WeatherForecast();
			try{
				String dataActual = "";
				String dataForecast = "";

				if(new Preferencias(getApplicationContext()).obtenerLocalizacionAutomatica()){		
					// params[0] is the fix passed to execute, so it exists here only in automatic
					// mode.
					dataActual = new WeatherHttpClient().obtenerDatosTiempo(String.format("%.2f", params[0].getLatitude()), String.format("%.2f", params[0].getLongitude()));		
					dataForecast = new WeatherHttpClient().obtenerForecast(String.format("%.2f", params[0].getLatitude()), String.format("%.2f", params[0].getLongitude()), 4);		
				}
				else if(!Constantes.isStringEmpty(new Preferencias(getApplicationContext()).obtenerLocalizacionManual())){
					dataActual = new WeatherHttpClient().obtenerDatosTiempo(new Preferencias(getApplicationContext()).obtenerLocalizacionManual());		
					dataForecast = new WeatherHttpClient().obtenerForecast(new Preferencias(getApplicationContext()).obtenerLocalizacionManual(), 4);
				}

				// If this parse throws, the forecast is never parsed and both fields keep their
				// blank defaults.
				weather = JSONWeatherParser.getWeather(dataActual);
				forecast = JSONWeatherParser.getForecastWeather(dataForecast);
			}
			catch(Exception ex)
			{}

			weatherAndForecast.weather = weather;
			weatherAndForecast.forecast = forecast;

			return weatherAndForecast;
		}

		/**
		 * Runs on the main thread. Temperatures arrive in kelvin; Celsius is rounded first, and
		 * Fahrenheit is worked out from that rounded value and rounded again. For example, 295.0 K
		 * gives 21.85, which rounds to 22 °C; then 1.8 × 22 + 32 = 71.6, which rounds to 72 °F.
		 */
		@Override
		protected void onPostExecute(WeatherAndForecast weatherAndForecast){
			super.onPostExecute(weatherAndForecast);
			try{
				InformacionClimaYForecast info = new InformacionClimaYForecast();

				Preferencias prefs = new Preferencias(getApplicationContext());

				float gradosCentigrados = Math.round(weatherAndForecast.weather.temperature.getTemp() - 273.15);
				float gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
				String grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);
				info.informacionClima.temperatura = grados + "º";

				info.informacionClima.ciudad = weatherAndForecast.weather.location.getCity();

				info.informacionClima.icono = weatherAndForecast.weather.currentCondition.getIcon();

				// Entry 0 of the four-day forecast is today and gives today's max and min. Entries
				// 1 to 3 are the next days, so a shorter list throws and stops the service.
				gradosCentigrados = Math.round(weatherAndForecast.forecast.getForecast(0).forecastTemp.max - 273.15);
				gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionClima.maxTemp = grados + "º";

				gradosCentigrados = Math.round(weatherAndForecast.forecast.getForecast(0).forecastTemp.min - 273.15);
				gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
				grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

				info.informacionClima.minTemp = grados + "º";

				DayForecast dia1 = weatherAndForecast.forecast.getForecast(1);
				DayForecast dia2 = weatherAndForecast.forecast.getForecast(2);
				DayForecast dia3 = weatherAndForecast.forecast.getForecast(3);

				// The same two display modes as the Yahoo path: day names with one temperature
				// each, or highs in the dia fields and lows in the temperaturaDia fields.
				if(!prefs.obtenerMostrarMaxMin()){
					Calendar gc = new GregorianCalendar();
					gc.setTime(new Date());
					gc.add(Calendar.DATE, 1);
					info.informacionForecast.dia1 = Constantes.ConvertirPrimeraLetraMayuscula(Constantes.FORMATO_DIA_TEXTO_CORTO.format(gc.getTime()), true);	
					gc.add(Calendar.DATE, 1);
					info.informacionForecast.dia2 = Constantes.ConvertirPrimeraLetraMayuscula(Constantes.FORMATO_DIA_TEXTO_CORTO.format(gc.getTime()), true);
					gc.add(Calendar.DATE, 1);
					info.informacionForecast.dia3 = Constantes.ConvertirPrimeraLetraMayuscula(Constantes.FORMATO_DIA_TEXTO_CORTO.format(gc.getTime()), true);	

					// The forecast's daytime temperature is used for the single value, not a mean
					// of max and min.
					gradosCentigrados = Math.round(dia1.forecastTemp.day - 273.15);
					gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

					info.informacionForecast.temperaturaDia1 = grados + "º";			

					gradosCentigrados = Math.round(dia2.forecastTemp.day - 273.15);
					gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

					info.informacionForecast.temperaturaDia2 = grados + "º";		

					gradosCentigrados = Math.round(dia3.forecastTemp.day - 273.15);
					gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

					info.informacionForecast.temperaturaDia3 = grados + "º";
				}
				else{
					// Max/min mode: the same kelvin to Celsius to Fahrenheit rounding as above,
					// applied to each day's max.
					gradosCentigrados = Math.round(dia1.forecastTemp.max - 273.15);
					gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

					info.informacionForecast.dia1 = grados + "º";			

					gradosCentigrados = Math.round(dia2.forecastTemp.max - 273.15);
					gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

					info.informacionForecast.dia2 = grados + "º";		

					gradosCentigrados = Math.round(dia3.forecastTemp.max - 273.15);
					gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

					info.informacionForecast.dia3 = grados + "º";

					// Lows for the same three days fill the temperaturaDia fields.
					gradosCentigrados = Math.round(dia1.forecastTemp.min - 273.15);
					gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

					info.informacionForecast.temperaturaDia1 = grados + "º";			

					gradosCentigrados = Math.round(dia2.forecastTemp.min - 273.15);
					gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

					info.informacionForecast.temperaturaDia2 = grados + "º";		

					gradosCentigrados = Math.round(dia3.forecastTemp.min - 273.15);
					gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);

					info.informacionForecast.temperaturaDia3 = grados + "º";
				}

				// Icons are the provider's own condition icon codes and are passed through without
				// mapping.
				info.informacionForecast.iconoDia1 = dia1.weather.currentCondition.getIcon();
				info.informacionForecast.iconoDia2 = dia2.weather.currentCondition.getIcon();
				info.informacionForecast.iconoDia3 = dia3.weather.currentCondition.getIcon();

				switch (modo) {
				case 0:
					enviarMensajeReloj("PATH_MSG_TIEMPO", new Gson().toJson(info.informacionClima).getBytes());
					break;
				case 1:
					enviarMensajeReloj("PATH_MSG_TIEMPO_FORECAST", new Gson().toJson(info.informacionForecast).getBytes());
					break;
				case 2: 
					enviarMensajeReloj("PATH_MSG_TIEMPO_ACTUAL_Y_FORECAST", new Gson().toJson(info).getBytes());
					break;
				}

				// Sent after the weather payload is handed off, whatever modo is.
				enviarMensajeReloj("PATH_AJUSTES", new Gson().toJson(new Ajustes(prefs)).getBytes());

				// Stored only when every step above succeeded.
				prefs.guardarUltimaActualizacionTiempo();
			}
			catch(Exception ex){				
				stopSelf();
			}
		}
	}

	/**
	 * Fetches a three-day forecast and sends it as plain text instead of JSON: one
	 * "temperature;icon" pair per day, joined by "#", as in "18º;A#20º;B" for two days.
	 */
	private class JSONForecastWeatherTask extends AsyncTask<Location, Void, WeatherForecast> {

		@Override
		protected WeatherForecast doInBackground(Location... params) {
			// An empty manual place name leaves data empty, and the parser is still called with
			// it.
			String data = "";
			WeatherForecast forecast = new WeatherForecast();

			Preferencias prefs = new Preferencias(getApplicationContext());

			if(prefs.obtenerLocalizacionAutomatica())		
				data = new WeatherHttpClient().obtenerForecast(String.format("%.2f", params[0].getLatitude()), String.format("%.2f", params[0].getLongitude()), 3);
			else if(!Constantes.isStringEmpty(prefs.obtenerLocalizacionManual()))
				data = new WeatherHttpClient().obtenerForecast(prefs.obtenerLocalizacionManual(), 3);

			try {
				forecast = JSONWeatherParser.getForecastWeather(data);
			} catch (JSONException e) {				
				// A JSONException only prints a trace and leaves the blank forecast, whose
				// handling falls to onPostExecute.
				e.printStackTrace();
			}

			return forecast;
		}

		@Override
		protected void onPostExecute(WeatherForecast forecastWeather){
			super.onPostExecute(forecastWeather);
			try{
				Preferencias prefs = new Preferencias(getApplicationContext());

				StringBuilder mensaje = new StringBuilder("");

				for(int i = 0; i < forecastWeather.getDaysForecast().size(); i++){
					DayForecast dia = forecastWeather.getForecast(i);

					// Daytime kelvin value, converted with the same round-then-convert rule as the
					// combined task.
					float gradosCentigrados = Math.round(dia.forecastTemp.day - 273.15);
					float gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
					String grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);
					String temperatura = grados + "º";

					String iconoTiempo = dia.weather.currentCondition.getIcon();

					// The separator goes only between entries, so one day yields no "#" and an
					// empty forecast yields an empty message.
					if(mensaje.length() > 0)
						mensaje.append("#");

					mensaje.append(temperatura + ";" + iconoTiempo);
				}

				enviarMensajeReloj("PATH_MSG_TIEMPO_FORECAST", mensaje.toString().getBytes());
			}
			catch(Exception ex){				
			}
			finally{
				// Stops the service even when building the message threw, in addition to the stop
				// made by the send thread.
				stopSelf();
			}
		}
	}

	/**
	 * Fetches only the current weather and also downloads the icon image bytes into the result;
	 * the message it sends is "city;temperature;icon" as plain text.
	 */
	private class JSONWeatherTask extends AsyncTask<Location, Void, Weather> {

		@Override
		protected Weather doInBackground(Location... params) {
			Weather weather = new Weather();
			String data = "";

			try{
				if(new Preferencias(getApplicationContext()).obtenerLocalizacionAutomatica())			
					data = new WeatherHttpClient().obtenerDatosTiempo(String.format("%.2f", params[0].getLatitude()), String.format("%.2f", params[0].getLongitude()));
				else if(!Constantes.isStringEmpty(new Preferencias(getApplicationContext()).obtenerLocalizacionManual()))
					data = new WeatherHttpClient().obtenerDatosTiempo(new Preferencias(getApplicationContext()).obtenerLocalizacionManual());

				// An empty response skips parsing and the image download, leaving the blank
				// Weather, which onPostExecute then cannot read.
				if(!Constantes.isStringEmpty(data))
				{
					weather = JSONWeatherParser.getWeather(data);
					// The image request uses the icon code plus ".png" and needs the parsed
					// current condition first.
					weather.iconData = new WeatherHttpClient().getImage(weather.currentCondition.getIcon() + ".png");
				}
			}
			catch(Exception ex){
			}

			return weather;
		}

		@Override
		protected void onPostExecute(Weather weather){
			super.onPostExecute(weather);
			try{
				Preferencias prefs = new Preferencias(getApplicationContext());

				float gradosCentigrados = Math.round(weather.temperature.getTemp() - 273.15);
				float gradosFarenheit = Math.round(1.8F*gradosCentigrados + 32);
				String grados = String.format("%.0f", prefs.obtenerIsGradosCentigrados() ? gradosCentigrados : gradosFarenheit);
				String temperatura = grados + "º";

				String ciudad = weather.location.getCity();				

				String iconoTiempo = weather.currentCondition.getIcon();			

				// Fields are joined with ";" in the fixed order city, temperature, icon, so the
				// receiving side must split in that order.
				byte[] msjTiempo = (ciudad + ";" + temperatura + ";" + iconoTiempo).getBytes();

				enviarMensajeReloj("PATH_MSG_TIEMPO", msjTiempo);
			}
			catch(Exception ex){				
			}
			finally{
				// Always stops the service, even if reading the weather threw before anything was
				// sent.
				stopSelf();
			}
		}
	}
}
