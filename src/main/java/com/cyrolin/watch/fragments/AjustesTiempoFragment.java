/*
 * Shows and edits the weather settings: refresh interval, automatic or manual location and its GPS
 * or network source, the city, icon theme, temperature unit, current and/or forecast display,
 * provider and min/max display. onCreateView inflates the layout, finds the controls, fills the
 * three spinners, copies the stored values from Preferencias into the controls, and only then
 * attaches the listeners. Each listener writes one value back through a new Preferencias instance.
 * Depending on the setting, it then calls MainActivity.enviarMensajeReloj with "PATH_AJUSTES",
 * calls MainActivity.iniciarServicioActualizacion, or does nothing more. Spinner positions and
 * icon key strings are shared between the loading code and the listeners, so both sides must keep
 * the same order and literals.
 */
package com.cyrolin.watch.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrolin.watch.MainActivity;
import com.cyrolin.watch.R;
import com.cyrolin.watch.data.Constantes;
import com.cyrolin.watch.data.Preferencias;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by MainActivity, because several handlers cast getActivity() to it; any other
 * host would throw ClassCastException on the first change that uses the cast.
 */
public class AjustesTiempoFragment extends Fragment {

    /**
     * Root view inflated in onCreateView. recuperarControles and the three combo loaders read
     * controls and the Context from it, so they can only run after inflation.
     */
    private View view;

    //Interfaz de usuairio ajustes
    private TextView txtxRefresco;
    /**
     * Positions 0 to 4 stand for 30, 60, 120, 180 and 360 minutes, in the order
     * cargarComboRefresco adds the labels.
     */
    private Spinner comboIntervalo;
    private TextView txtLocalizacion;
    private EditText txtCiudad;
    private RadioButton rbLocalizacionAuto;
    private RadioButton rbLocalizacionManual;
    private TextView txtTemaIconos;
    private RadioButton rbIconosTema1;
    private RadioButton rbIconosTema2;
    private RadioButton rbIconosTema3;
    private RadioButton rbIconosTema4;
    private RadioButton rbIconosTema5;
    private RadioButton rbIconosTema6;
    private RadioButton rbIconosTema7;
    private RadioButton rbIconosTema8;
    private RadioButton rbIconosTema9;
    /**
     * Position 0 means Celsius and position 1 means Fahrenheit, in the order
     * cargarComboFormatoTemperatura adds them.
     */
    private Spinner comboFormatoTemperatura;
    private TextView lbUnidadMedida;
    private RadioButton rbClimaActual;
    private RadioButton rbClimaForecast;
    private TextView txtInformacionClima;
    /**
     * Position 0 maps to Preferencias.OPEN_WEATHER_PROVIDER and position 1 to
     * YAHOO_WEATHER_PROVIDER, in both cargarConfiguracion and the provider listener.
     */
    private Spinner comboProveedor;
    private RadioButton rbLocalizacionPorGPS;
    private RadioButton rbLocalizacionPorRed;
    private RadioButton rbClimaActualYForecast;
    private CheckBox chkMostrarMinMax;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_ajustes_tiempo, container, false);

        // Fonts live in static fields of Constantes, so the null check on ROBOTO_REGULAR loads
        // them only when no earlier code has done so.
        if (Constantes.ROBOTO_REGULAR == null)
            Constantes.cargarFuentes(getActivity());

        // The order matters: controls must be found before adapters are set, and adapters must
        // exist before cargarConfiguracion calls setSelection on the spinners.
        recuperarControles();
        cargarComboRefresco();
        cargarComboFormatoTemperatura();
        cargarComboProveedor();
        // Runs before generarEventos so the stored values fill the controls without firing save
        // handlers. setChecked does not call click listeners, and the TextWatcher is not attached
        // yet.
        cargarConfiguracion();
        // A Spinner usually reports its current selection once after layout, so the three spinner
        // listeners can run on opening and save again the value that was just loaded.
        generarEventos();

        return view;
    }

    /**
     * findViewById returns null for an id missing from fragment_ajustes_tiempo, and that would
     * show up later as a NullPointerException in the loaders or in generarEventos.
     */
    private void recuperarControles() {
        comboIntervalo = (Spinner) view.findViewById(R.id.comboIntervalo);
        comboFormatoTemperatura = (Spinner) view.findViewById(R.id.comboFormatoTemperatura);
        comboProveedor = (Spinner) view.findViewById(R.id.comboProveedor);

        txtxRefresco = (TextView) view.findViewById(R.id.txtxRefresco);
        txtLocalizacion = (TextView) view.findViewById(R.id.txtLocalizacion);
        txtTemaIconos = (TextView) view.findViewById(R.id.txtTemaIconos);
        lbUnidadMedida = (TextView) view.findViewById(R.id.lbUnidadMedida);
        txtInformacionClima = (TextView) view.findViewById(R.id.txtInformacionClima);

        rbLocalizacionAuto = (RadioButton) view.findViewById(R.id.rbLocalizacionAuto);
        rbLocalizacionManual = (RadioButton) view.findViewById(R.id.rbLocalizacionManual);
        rbIconosTema1 = (RadioButton) view.findViewById(R.id.rbIconosTema1);
        rbIconosTema2 = (RadioButton) view.findViewById(R.id.rbIconosTema2);
        rbIconosTema3 = (RadioButton) view.findViewById(R.id.rbIconosTema3);
        rbIconosTema4 = (RadioButton) view.findViewById(R.id.rbIconosTema4);
        rbIconosTema5 = (RadioButton) view.findViewById(R.id.rbIconosTema5);
        rbIconosTema6 = (RadioButton) view.findViewById(R.id.rbIconosTema6);
        rbIconosTema7 = (RadioButton) view.findViewById(R.id.rbIconosTema7);
        rbIconosTema8 = (RadioButton) view.findViewById(R.id.rbIconosTema8);
        rbIconosTema9 = (RadioButton) view.findViewById(R.id.rbIconosTema9);
        rbClimaActual = (RadioButton) view.findViewById(R.id.rbClimaActual);
        rbClimaForecast = (RadioButton) view.findViewById(R.id.rbClimaForecast);
        rbLocalizacionPorGPS = (RadioButton) view.findViewById(R.id.rbLocalizacionPorGPS);
        rbLocalizacionPorRed = (RadioButton) view.findViewById(R.id.rbLocalizacionPorRed);
        rbClimaActualYForecast = (RadioButton) view.findViewById(R.id.rbClimaActualYForecast);

        txtCiudad = (EditText) view.findViewById(R.id.txtCiudad);

        chkMostrarMinMax = (CheckBox) view.findViewById(R.id.chkMostrarMinMax);
    }

    /**
     * Reads every setting from one Preferencias instance and sets the matching control states.
     * Unknown stored values fall back to the first spinner entry, or leave the radio buttons
     * unchanged.
     */
    private void cargarConfiguracion() {
        Preferencias preferencias = new Preferencias(getActivity());

        //Opciones de localizacion
        rbLocalizacionAuto.setChecked(preferencias.obtenerLocalizacionAutomatica());
        // The two location buttons always get opposite values, so exactly one of them is checked
        // whatever the stored flag is.
        rbLocalizacionManual.setChecked(!preferencias.obtenerLocalizacionAutomatica());
        // The GPS or network choice only matters in automatic mode, so both buttons are enabled
        // only then. Their checked state is still restored in either mode.
        rbLocalizacionPorGPS.setEnabled(rbLocalizacionAuto.isChecked());
        rbLocalizacionPorRed.setEnabled(rbLocalizacionAuto.isChecked());
        rbLocalizacionPorGPS.setChecked(preferencias.obtenerTipoGeoLocalizacionPorGPS());
        rbLocalizacionPorRed.setChecked(!preferencias.obtenerTipoGeoLocalizacionPorGPS());
        txtCiudad.setEnabled(!rbLocalizacionAuto.isChecked());
        // In automatic mode the city box is empty and disabled. The stored manual city stays in
        // preferences and comes back when the user switches to manual.
        txtCiudad.setText(rbLocalizacionAuto.isChecked() ? "" : preferencias.obtenerLocalizacionManual());

        //Formato temperatura
        comboFormatoTemperatura.setSelection(preferencias.obtenerIsGradosCentigrados() ? 0 : 1);

        //MOSTRAR CLIMA ACTUAL O FORECAST
        rbClimaActual.setChecked(preferencias.obtenerMostrarForecastClima() == 0);
        // A stored 0, 1 or 2 checks exactly one of the three display buttons. Any other value
        // leaves all three unchecked.
        rbClimaForecast.setChecked(preferencias.obtenerMostrarForecastClima() == 1);
        rbClimaActualYForecast.setChecked(preferencias.obtenerMostrarForecastClima() == 2);

        chkMostrarMinMax.setChecked(preferencias.obtenerMostrarMaxMin());

        //Iconos
        String tipoIconos = preferencias.obtenerTemaIconos();
        // Each stored key checks one of the nine theme buttons and unchecks the other eight. The
        // keys are the same literals the theme click listeners save. A key that matches none of
        // them changes no button, so the layout's default states remain.
        if (tipoIconos.equals("_")){
            rbIconosTema1.setChecked(true);
            rbIconosTema2.setChecked(false);
            rbIconosTema3.setChecked(false);
            rbIconosTema4.setChecked(false);
            rbIconosTema5.setChecked(false);
            rbIconosTema6.setChecked(false);
            rbIconosTema7.setChecked(false);
            rbIconosTema8.setChecked(false);
            rbIconosTema9.setChecked(false);
        }else if (tipoIconos.equals("__")){
            rbIconosTema1.setChecked(false);
            rbIconosTema2.setChecked(true);
            rbIconosTema3.setChecked(false);
            rbIconosTema4.setChecked(false);
            rbIconosTema5.setChecked(false);
            rbIconosTema6.setChecked(false);
            rbIconosTema7.setChecked(false);
            rbIconosTema8.setChecked(false);
            rbIconosTema9.setChecked(false);
        }else if (tipoIconos.equals("___")){
            rbIconosTema1.setChecked(false);
            rbIconosTema2.setChecked(false);
            rbIconosTema3.setChecked(true);
            rbIconosTema4.setChecked(false);
            rbIconosTema5.setChecked(false);
            rbIconosTema6.setChecked(false);
            rbIconosTema7.setChecked(false);
            rbIconosTema8.setChecked(false);
            rbIconosTema9.setChecked(false);
        }else if (tipoIconos.equals("____")){
            rbIconosTema1.setChecked(false);
            rbIconosTema2.setChecked(false);
            rbIconosTema3.setChecked(false);
            rbIconosTema4.setChecked(true);
            rbIconosTema5.setChecked(false);
            rbIconosTema6.setChecked(false);
            rbIconosTema7.setChecked(false);
            rbIconosTema8.setChecked(false);
            rbIconosTema9.setChecked(false);
        }else if (tipoIconos.equals("_____")){
            rbIconosTema1.setChecked(false);
            rbIconosTema2.setChecked(false);
            rbIconosTema3.setChecked(false);
            rbIconosTema4.setChecked(false);
            rbIconosTema5.setChecked(true);
            rbIconosTema6.setChecked(false);
            rbIconosTema7.setChecked(false);
            rbIconosTema8.setChecked(false);
            rbIconosTema9.setChecked(false);
        }else if (tipoIconos.equals("______")){
            rbIconosTema1.setChecked(false);
            rbIconosTema2.setChecked(false);
            rbIconosTema3.setChecked(false);
            rbIconosTema4.setChecked(false);
            rbIconosTema5.setChecked(false);
            rbIconosTema6.setChecked(true);
            rbIconosTema7.setChecked(false);
            rbIconosTema8.setChecked(false);
            rbIconosTema9.setChecked(false);
        }else if (tipoIconos.equals("_______")){
            rbIconosTema1.setChecked(false);
            rbIconosTema2.setChecked(false);
            rbIconosTema3.setChecked(false);
            rbIconosTema4.setChecked(false);
            rbIconosTema5.setChecked(false);
            rbIconosTema6.setChecked(false);
            rbIconosTema7.setChecked(true);
            rbIconosTema8.setChecked(false);
            rbIconosTema9.setChecked(false);
        }else if (tipoIconos.equals("________")){
            rbIconosTema1.setChecked(false);
            rbIconosTema2.setChecked(false);
            rbIconosTema3.setChecked(false);
            rbIconosTema4.setChecked(false);
            rbIconosTema5.setChecked(false);
            rbIconosTema6.setChecked(false);
            rbIconosTema7.setChecked(false);
            rbIconosTema8.setChecked(true);
            rbIconosTema9.setChecked(false);
        }else if (tipoIconos.equals("_________")){
            rbIconosTema1.setChecked(false);
            rbIconosTema2.setChecked(false);
            rbIconosTema3.setChecked(false);
            rbIconosTema4.setChecked(false);
            rbIconosTema5.setChecked(false);
            rbIconosTema6.setChecked(false);
            rbIconosTema7.setChecked(false);
            rbIconosTema8.setChecked(false);
            rbIconosTema9.setChecked(true);
        }

        //Intervalo recarga
        int intervalo = preferencias.obtenerIntervaloRefresco();
        // Index 0 is the default for any interval not in the switch. For example, a stored 45
        // shows the first entry, while a stored 180 selects index 3.
        int indiceSeleccionIntervalo = 0;

        switch (intervalo){
            case 30:
                indiceSeleccionIntervalo = 0;
                break;
            case 60:
                indiceSeleccionIntervalo = 1;
                break;
            case 120:
                indiceSeleccionIntervalo = 2;
                break;
            case 180:
                indiceSeleccionIntervalo = 3;
                break;
            case 360:
                indiceSeleccionIntervalo = 4;
                break;
        }
        comboIntervalo.setSelection(indiceSeleccionIntervalo);

        //Proveedor de informacion del tiempo
        int opcionProveedor = preferencias.obtenerProveedorTiempo();
        // Any provider value other than the two constants falls back to position 0.
        int indiceSeleccionProveedor = 0;

        switch (opcionProveedor){
            case Preferencias.OPEN_WEATHER_PROVIDER:
                indiceSeleccionProveedor = 0;
                break;
            case Preferencias.YAHOO_WEATHER_PROVIDER:
                indiceSeleccionProveedor = 1;
                break;
        }
        comboProveedor.setSelection(indiceSeleccionProveedor);
    }

    /**
     * Attaches every listener. Each one turns a control's state into a stored value through the
     * guardarConfiguracion helpers.
     */
    private void generarEventos() {
        //Intervalo refresco
        comboIntervalo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps position to minutes as a string (0→"30", 1→"60", 2→"120", 3→"180",
                // 4→"360"), which is the inverse of the switch in cargarConfiguracion. Any other
                // position saves nothing.
                if (position==0)
                    guardarConfiguracionIntervalo("30");
                else if (position==1)
                    guardarConfiguracionIntervalo("60");
                else if (position==2)
                    guardarConfiguracionIntervalo("120");
                else if (position==3)
                    guardarConfiguracionIntervalo("180");
                else if (position==4)
                    guardarConfiguracionIntervalo("360");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // One listener serves both location buttons, because the handler reads
        // rbLocalizacionAuto.isChecked() rather than which view was clicked.
        View.OnClickListener listenerLocalizacion = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarConfiguracionLocalizacionIsAutomatica();
            }
        };
        rbLocalizacionManual.setOnClickListener(listenerLocalizacion);
        rbLocalizacionAuto.setOnClickListener(listenerLocalizacion);

        txtCiudad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change saves the current text, but empty text is never saved. Editing
                // "Ma" to "M" stores "M", while deleting down to "" stores nothing, so the last
                // non-empty city is kept.
                if (!Constantes.isStringEmpty(txtCiudad.getText().toString()))
                    new Preferencias(getActivity()).guardarLocalizacionManual(txtCiudad.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        //Tema de iconos
        rbIconosTema1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Each theme button passes its own key literal, and guardarConfiguracionTemaIconos
                // handles checking only that button.
                guardarConfiguracionTemaIconos("_");
            }
        });
        rbIconosTema2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionTemaIconos("__");
            }
        });
        rbIconosTema3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionTemaIconos("___");
            }
        });
        rbIconosTema4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionTemaIconos("____");
            }
        });
        rbIconosTema5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionTemaIconos("_____");
            }
        });
        rbIconosTema6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionTemaIconos("______");
            }
        });
        rbIconosTema7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionTemaIconos("_______");
            }
        });
        rbIconosTema8.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionTemaIconos("________");
            }
        });
        rbIconosTema9.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionTemaIconos("_________");
            }
        });

        //Combo unidad de temperatura
        comboFormatoTemperatura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 saves true (Celsius) and position 1 saves false, matching the load
                // mapping in cargarConfiguracion.
                if (position == 0)
                    guardarConfiguracionMedida(true);
                else if (position == 1)
                    guardarConfiguracionMedida(false);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Clima actual o forecast
        rbClimaActual.setOnClickListener(new View.OnClickListener()
        {
            // The three display buttons save 0, 1 and 2, the same values cargarConfiguracion
            // compares against.
            @Override
            public void onClick(View v) {
                guardarConfiguracionMostrarForecast(0);
            }
        });
        rbClimaForecast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionMostrarForecast(1);
            }
        });
        rbClimaActualYForecast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                guardarConfiguracionMostrarForecast(2);
            }
        });

        //Combo selector de Proveedor de informacion del tiempo
        comboProveedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in cargarComboProveedor: OpenWeatherMap, then Yahoo.
                if (position == 0)
                    guardarConfiguracionProveedor(Preferencias.OPEN_WEATHER_PROVIDER);
                else if (position == 1)
                    guardarConfiguracionProveedor(Preferencias.YAHOO_WEATHER_PROVIDER);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Geolocalizacion por red o por GPS
        rbLocalizacionPorGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stores the choice. Unlike most handlers, it neither calls
                // enviarMensajeReloj nor iniciarServicioActualizacion.
                guardarConfiguracionGeolocalizacionPorGPS(true);
            }
        });
        rbLocalizacionPorRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarConfiguracionGeolocalizacionPorGPS(false);
            }
        });

        //Mostrar max min
        chkMostrarMinMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked() inside the handler holds
                // the new state.
                guardarConfiguracionMostrarMaxMin();
            }
        });
    }

    /**
     * The list order fixes which position maps to which provider constant in the listener and in
     * cargarConfiguracion, so reordering it would swap the saved provider.
     */
    private void cargarComboProveedor() {
        List<String> listaProveedor = new ArrayList<String>();

        listaProveedor.add("OpenWeatherMap");
        listaProveedor.add("Yahoo weather");

        // Uses the inflated view's Context, so this must run after onCreateView has set view.
        ArrayAdapter<String> dataAdapterProveedor = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, listaProveedor);
        dataAdapterProveedor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comboProveedor.setAdapter(dataAdapterProveedor);
    }

    /**
     * Labels come from string resources, and their order must stay aligned with the
     * 30/60/120/180/360-minute mapping used when loading and saving.
     */
    private void cargarComboRefresco() {
        List<String> listaRefresco = new ArrayList<String>();

        listaRefresco.add(view.getContext().getString(R.string.rb30min));
        listaRefresco.add(view.getContext().getString(R.string.rb1h));
        listaRefresco.add(view.getContext().getString(R.string.rb2h));
        listaRefresco.add(view.getContext().getString(R.string.rb3h));
        listaRefresco.add(view.getContext().getString(R.string.rb6h));

        ArrayAdapter<String> dataAdapterRefresco = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, listaRefresco);
        dataAdapterRefresco.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comboIntervalo.setAdapter(dataAdapterRefresco);
    }

    /**
     * Adds Celsius first and Fahrenheit second, the order that both the load and save mappings
     * rely on.
     */
    private void cargarComboFormatoTemperatura() {
        List<String> listaFormatoTemp = new ArrayList<String>();

        listaFormatoTemp.add("\u00ba C");
        listaFormatoTemp.add("\u00ba F");

        ArrayAdapter<String> dataFormatoTemp = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, listaFormatoTemp);
        dataFormatoTemp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comboFormatoTemperatura.setAdapter(dataFormatoTemp);
    }

    /**
     * opcion is always one of the numeric literals passed by the interval listener, so parseInt
     * succeeds. A non-numeric string would throw NumberFormatException before anything is stored
     * or sent.
     */
    private void guardarConfiguracionIntervalo(String opcion) {
        Preferencias preferencias = new Preferencias(getActivity());
        //Guardar intervalo
        preferencias.guardarIntervaloRefresco(Integer.parseInt(opcion));

        //Crear mensaje para enviar los ajustes al Wearable
        ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
    }

    /**
     * Updates the city box and the GPS/network buttons to match the selected mode, then stores the
     * mode.
     */
    private void guardarConfiguracionLocalizacionIsAutomatica() {
        Preferencias preferencias = new Preferencias(getActivity());
        //Guardar IsLocalizacionAutomatica
        if (rbLocalizacionAuto.isChecked()) {
            // setText fires the TextWatcher, but its empty-text check stops this clear from
            // overwriting the stored manual city.
            txtCiudad.setText("");
            txtCiudad.setEnabled(false);
        }else {
            // Restoring the stored city fires the TextWatcher, which saves the same value again.
            txtCiudad.setText(preferencias.obtenerLocalizacionManual());
            txtCiudad.setEnabled(true);
        }

        // Enabling follows the same rule as in cargarConfiguracion: the source buttons work only
        // in automatic mode.
        rbLocalizacionPorGPS.setEnabled(rbLocalizacionAuto.isChecked());
        rbLocalizacionPorRed.setEnabled(rbLocalizacionAuto.isChecked());


        // Saved after the controls are updated. This handler does not message the watch or restart
        // the update service.
        preferencias.guardarLocalizacionAutomatica(rbLocalizacionAuto.isChecked());
    }

    /**
     * Sets all nine buttons explicitly, so only the chosen one stays checked however the buttons
     * are grouped in the layout. It then stores the key and calls enviarMensajeReloj with
     * "PATH_AJUSTES".
     */
    private void guardarConfiguracionTemaIconos(String opcion) {
        //Cargar en el rb
        rbIconosTema1.setChecked(opcion.equals("_"));
        rbIconosTema2.setChecked(opcion.equals("__"));
        rbIconosTema3.setChecked(opcion.equals("___"));
        rbIconosTema4.setChecked(opcion.equals("____"));
        rbIconosTema5.setChecked(opcion.equals("_____"));
        rbIconosTema6.setChecked(opcion.equals("______"));
        rbIconosTema7.setChecked(opcion.equals("_______"));
        rbIconosTema8.setChecked(opcion.equals("________"));
        rbIconosTema9.setChecked(opcion.equals("_________"));

        //Guardar en preferencias el tema
        Preferencias preferencias = new Preferencias(getActivity());
        preferencias.guardarTemaIconos(opcion);

        //Crear mensaje para enviar tema de iconos al Wearable
        ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
    }

    /**
     * A unit change stores the flag and then calls iniciarServicioActualizacion instead of
     * enviarMensajeReloj.
     */
    private void guardarConfiguracionMedida(boolean isCentigrados)
    {
        Preferencias preferencias = new Preferencias(getActivity());
        //Guardar isCelsus, como al grados centigrados
        preferencias.guardarIsGradosCentigrados(isCentigrados);

        ////Pido, nuevos datos a los proveedores web
        MainActivity activity = (MainActivity) getActivity();
        // Needs the fragment to be attached. getActivity() returns null otherwise, and this call
        // would then throw NullPointerException.
        activity.iniciarServicioActualizacion();
    }

    /**
     * tipo is 0, 1 or 2 as passed by the three display buttons. The value is stored and the update
     * service is started again.
     */
    private void guardarConfiguracionMostrarForecast(int tipo) {
        Preferencias preferencias = new Preferencias(getActivity());
        preferencias.guardarMostrarForecastClima(tipo);
        ((MainActivity) getActivity()).iniciarServicioActualizacion();
    }

    /**
     * tipo is one of the two provider constants chosen by the provider spinner listener. After
     * storing it, the update service is started again.
     */
    private void guardarConfiguracionProveedor(int tipo) {
        Preferencias preferencias = new Preferencias(getActivity());
        preferencias.guardarProveedorTiempo(tipo);
        ((MainActivity) getActivity()).iniciarServicioActualizacion();
    }

    /**
     * Stores only the GPS-versus-network flag, with no further call to MainActivity.
     */
    private void guardarConfiguracionGeolocalizacionPorGPS(boolean isGPS) {
        Preferencias preferencias = new Preferencias(getActivity());
        preferencias.guardarTipoGeoLocalizacionPorGPS(isGPS);
    }

    /**
     * Stores the checkbox state read at click time, then calls enviarMensajeReloj with
     * "PATH_AJUSTES", as the interval and icon theme handlers do.
     */
    private void guardarConfiguracionMostrarMaxMin() {
        Preferencias preferencias = new Preferencias(getActivity());
        preferencias.guardarMostrarMaxMin(chkMostrarMinMax.isChecked());

        //Crear mensaje para enviar la seleccion al Wearable
        ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
    }
}
