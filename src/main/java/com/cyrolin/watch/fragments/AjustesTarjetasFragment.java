/*
 * Shows and edits the watch card settings: where the status bar and OK Google elements sit,
 * whether they get a shadow, the card size, and the dial-fit flag. onCreateView reads one
 * AjustesTarjetas object from Preferencias, binds the widgets, checks them to match its values,
 * and then attaches click listeners. Every listener changes one field of that shared object and
 * calls guardarNuevaConfiguracion. That method saves the whole object, re-syncs every widget from
 * it and sends a message through MainActivity. The widget fields are null until
 * obtenerControlesXML runs, so both later steps depend on it running first.
 */
package com.cyrolin.watch.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.cyrolin.watch.MainActivity;
import com.cyrolin.watch.R;
import com.cyrolin.watch.data.AjustesTarjetas;
import com.cyrolin.watch.data.Constantes;
import com.cyrolin.watch.data.Preferencias;

public class AjustesTarjetasFragment extends Fragment {

    /**
     * Root of the inflated layout; every findViewById call in obtenerControlesXML is resolved
     * against it.
     */
    private View view;
    private RadioButton rbStatusBarIzda;
    private RadioButton rbStatusBarCentroHorizontal;
    private RadioButton rbStatusBarDcha;
    private RadioButton rbStatusBarArriba;
    private RadioButton rbStatusBarCentroVertical;
    private RadioButton rbStatusBarAbajo;
    private RadioButton rbOKGoogleIzda;
    private RadioButton rbOKGoogleCentroHorizontal;
    private RadioButton rbOKGoogleDcha;
    private RadioButton rbOKGoogleArriba;
    private RadioButton rbOKGoogleCentroVertical;
    private RadioButton rbOKGoogleAbajo;
    private RadioButton rbTamPequenoTarjeta;
    private RadioButton rbTamGrandeTarjeta;
    private CheckBox chkStatusBar;
    private CheckBox chkOkGoogle;
    private CheckBox chkAjustarEsfera;

    /**
     * The only in-memory copy of the settings for this screen. Listeners mutate it in place, and
     * it is always written back as a whole, never field by field.
     */
    private AjustesTarjetas ajustes;
    private Preferencias preferencias;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        view = inflater.inflate(R.layout.fragment_ajustes_tarjetas, container, false);


        preferencias = new Preferencias(getActivity());
        // Loaded fresh each time the view is created, so the widgets start from whatever was last
        // saved.
        ajustes = preferencias.obtenerAjustesTarjetas();

        // The fonts are static, so they are loaded only by the first instance that finds
        // ROBOTO_REGULAR still null.
        if (Constantes.ROBOTO_REGULAR == null) {
            Constantes.cargarFuentes(getActivity());
        }

        // The order matters: the next two calls dereference the widget fields that this call
        // assigns.
        obtenerControlesXML();
        cargarConfiguracion();
        generarEventos();

        return view;
    }

    private void obtenerControlesXML() {
        rbStatusBarIzda = (RadioButton) view.findViewById(R.id.rbStatusBarIzda);
        rbStatusBarCentroHorizontal = (RadioButton) view.findViewById(R.id.rbStatusBarCentroHorizontal);
        rbStatusBarDcha = (RadioButton) view.findViewById(R.id.rbStatusBarDcha);
        rbStatusBarArriba = (RadioButton) view.findViewById(R.id.rbStatusBarArriba);
        rbStatusBarCentroVertical = (RadioButton) view.findViewById(R.id.rbStatusBarCentroVertical);
        rbStatusBarAbajo = (RadioButton) view.findViewById(R.id.rbStatusBarAbajo);
        rbOKGoogleIzda = (RadioButton) view.findViewById(R.id.rbOKGoogleIzda);
        rbOKGoogleCentroHorizontal = (RadioButton) view.findViewById(R.id.rbOKGoogleCentroHorizontal);
        rbOKGoogleDcha = (RadioButton) view.findViewById(R.id.rbOKGoogleDcha);
        rbOKGoogleArriba = (RadioButton) view.findViewById(R.id.rbOKGoogleArriba);
        rbOKGoogleCentroVertical = (RadioButton) view.findViewById(R.id.rbOKGoogleCentroVertical);
        rbOKGoogleAbajo = (RadioButton) view.findViewById(R.id.rbOKGoogleAbajo);
        rbTamPequenoTarjeta = (RadioButton) view.findViewById(R.id.rbTamPequenoTarjeta);
        rbTamGrandeTarjeta = (RadioButton) view.findViewById(R.id.rbTamGrandeTarjeta);
        chkStatusBar = (CheckBox) view.findViewById(R.id.chkStatusBar);
        chkOkGoogle = (CheckBox) view.findViewById(R.id.chkOkGoogle);
        chkAjustarEsfera = (CheckBox) view.findViewById(R.id.chkAjustarEsfera);
    }

    private void cargarConfiguracion() {
        // Each radio button is checked only when the stored gravity equals its constant. A stored
        // value that matches none of LEFT, CENTER_HORIZONTAL or RIGHT leaves all three unchecked.
        // For example, barraEstadoHorizontal == Gravity.RIGHT checks rbStatusBarDcha and clears
        // the other two.
        rbStatusBarIzda.setChecked(ajustes.barraEstadoHorizontal == Gravity.LEFT);
        rbStatusBarCentroHorizontal.setChecked(ajustes.barraEstadoHorizontal == Gravity.CENTER_HORIZONTAL);
        rbStatusBarDcha.setChecked(ajustes.barraEstadoHorizontal == Gravity.RIGHT);
        rbStatusBarArriba.setChecked(ajustes.barraEstadoVertical == Gravity.TOP);
        rbStatusBarCentroVertical.setChecked(ajustes.barraEstadoVertical == Gravity.CENTER_VERTICAL);
        rbStatusBarAbajo.setChecked(ajustes.barraEstadoVertical == Gravity.BOTTOM);
        // The OK Google pair follows the same exact-match rule, using its own OkGoogleHorizontal
        // and OkGoogleVertical fields.
        rbOKGoogleIzda.setChecked(ajustes.OkGoogleHorizontal == Gravity.LEFT);
        rbOKGoogleCentroHorizontal.setChecked(ajustes.OkGoogleHorizontal == Gravity.CENTER_HORIZONTAL);
        rbOKGoogleDcha.setChecked(ajustes.OkGoogleHorizontal == Gravity.RIGHT);
        rbOKGoogleArriba.setChecked(ajustes.OkGoogleVertical == Gravity.TOP);
        rbOKGoogleCentroVertical.setChecked(ajustes.OkGoogleVertical == Gravity.CENTER_VERTICAL);
        rbOKGoogleAbajo.setChecked(ajustes.OkGoogleVertical == Gravity.BOTTOM);
        chkStatusBar.setChecked(ajustes.sombraBarraEstado);
        chkOkGoogle.setChecked(ajustes.sombraOkGoogle);
        // Card size is stored as an int: 0 checks the small button and 1 checks the large one; any
        // other value leaves both unchecked.
        rbTamPequenoTarjeta.setChecked(ajustes.tamanoTarjetas == 0);
        rbTamGrandeTarjeta.setChecked(ajustes.tamanoTarjetas == 1);
        chkAjustarEsfera.setChecked(ajustes.ajustarEsfera);
    }

    /**
     * Click listeners are used rather than checked-change listeners because setChecked does not
     * fire OnClickListener. That way cargarConfiguracion can set the widgets without triggering
     * another save.
     */
    private void generarEventos() {
        rbStatusBarIzda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every radio handler follows the same pattern: write one gravity constant into
                // the shared object, then save. The guardarNuevaConfiguracion call that follows
                // also unchecks the sibling buttons.
                ajustes.barraEstadoHorizontal = Gravity.LEFT;
                guardarNuevaConfiguracion();
            }
        });

        rbStatusBarCentroHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.barraEstadoHorizontal = Gravity.CENTER_HORIZONTAL;
                guardarNuevaConfiguracion();
            }
        });

        rbStatusBarDcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.barraEstadoHorizontal = Gravity.RIGHT;
                guardarNuevaConfiguracion();
            }
        });

        rbStatusBarArriba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vertical placement is a separate field from horizontal, so a click here leaves
                // barraEstadoHorizontal untouched.
                ajustes.barraEstadoVertical = Gravity.TOP;
                guardarNuevaConfiguracion();
            }
        });

        rbStatusBarCentroVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.barraEstadoVertical = Gravity.CENTER_VERTICAL;
                guardarNuevaConfiguracion();
            }
        });

        rbStatusBarAbajo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.barraEstadoVertical = Gravity.BOTTOM;
                guardarNuevaConfiguracion();
            }
        });

        rbOKGoogleIzda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.OkGoogleHorizontal = Gravity.LEFT;
                guardarNuevaConfiguracion();
            }
        });

        rbOKGoogleCentroHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.OkGoogleHorizontal = Gravity.CENTER_HORIZONTAL;
                guardarNuevaConfiguracion();
            }
        });

        rbOKGoogleDcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.OkGoogleHorizontal = Gravity.RIGHT;
                guardarNuevaConfiguracion();
            }
        });

        rbOKGoogleArriba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.OkGoogleVertical = Gravity.TOP;
                guardarNuevaConfiguracion();
            }
        });

        rbOKGoogleCentroVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.OkGoogleVertical = Gravity.CENTER_VERTICAL;
                guardarNuevaConfiguracion();
            }
        });

        rbOKGoogleAbajo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.OkGoogleVertical = Gravity.BOTTOM;
                guardarNuevaConfiguracion();
            }
        });

        chkStatusBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked here
                // already holds the new state the user chose.
                ajustes.sombraBarraEstado = chkStatusBar.isChecked();
                guardarNuevaConfiguracion();
            }
        });

        chkOkGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.sombraOkGoogle = chkOkGoogle.isChecked();
                guardarNuevaConfiguracion();
            }
        });

        rbTamPequenoTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the same 0/1 encoding that cargarConfiguracion reads back when choosing
                // which size button to check.
                ajustes.tamanoTarjetas = 0;
                guardarNuevaConfiguracion();
            }
        });

        rbTamGrandeTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustes.tamanoTarjetas = 1;
                guardarNuevaConfiguracion();
            }
        });

        chkAjustarEsfera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial-fit flag is taken from the box's post-click state, just like the two
                // shadow check boxes.
                ajustes.ajustarEsfera = chkAjustarEsfera.isChecked();

                guardarNuevaConfiguracion();
            }
        });
    }

    /**
     * Runs after every widget change and saves the entire settings object, not only the field that
     * changed. Its last step casts getActivity() to MainActivity, so it requires this fragment to
     * be hosted by that activity while attached.
     */
    private void guardarNuevaConfiguracion() {
        preferencias.guardarAjustesTarjetas(ajustes);
        // Re-checks every widget from the just-saved object, so the buttons on screen always match
        // what was stored. For example, clicking rbStatusBarArriba after Abajo leaves only Arriba
        // checked.
        cargarConfiguracion();

        ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
    }
}
