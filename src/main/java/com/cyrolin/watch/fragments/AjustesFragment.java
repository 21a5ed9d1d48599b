/*
 * Builds the watch-face settings screen. It inflates one layout, caches every control, fills the
 * controls from the stored Preferencias, and wires click handlers that write each change back to
 * Preferencias. Most handlers then ask the host MainActivity to push the settings to the watch
 * through enviarMensajeReloj("PATH_AJUSTES", flag). Six option sections start collapsed and open
 * or close with a height animation built by slideAnimator, and each section's visibility is its
 * only open or closed state. Several controls are enabled or disabled from other controls' checked
 * state, so the load methods must run after stored values are applied. Paid-only features are
 * gated by the static Constantes.TIENE_VERSION_PRO flag.
 */
package com.cyrolin.watch.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrolin.watch.MainActivity;
import com.cyrolin.watch.R;
import com.cyrolin.watch.data.Constantes;
import com.cyrolin.watch.data.Preferencias;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * Requires its host to be a MainActivity: onCreateView and most handlers cast getActivity() to it,
 * so any other host activity throws ClassCastException as soon as the view is created.
 */
public class AjustesFragment extends Fragment {
    /**
     * Root of the inflated layout; obtenerControlesXML looks up every control inside it, so it
     * must be assigned before that call.
     */
    private View view;

    /**
     * One plus and one minus button per size setting, each pair wired to a single cambiarTamano
     * method that takes true or false; btnGaleria opens either the image picker or the purchase
     * flow.
     */
    private Button btnMasTamHora, btnMenosTamHora, btnMasTamTemp, btnMenosTamTemp, btnMasTamDiaSemana, btnMenosTamDiaSemana,
                   btnMasTamIconoClima, btnMenosTamIconoClima, btnMasTamNivelBateria, btnMenosTamNivelBateria, btnMasTamDianumerico,
                   btnMenosTamDianumerico, btnGaleria, btnMasTamIconoForecast, btnMenosTamIconoForecast, btnMasTamTextoForecast, btnMenosTamTextoForecast;

    /**
     * The four sleep checkboxes are enabled only with the paid flag, and the three chtSombra boxes
     * are enabled only while rbConSombra is checked.
     */
    private CheckBox chkMostrarIconoBateriaRelok, chkSleepClima, chkSleepBateria, chkSleepFecha, chkSleepHora, chtSombraClima, chtSombraHora, chtSombraFechaBateria;

    /**
     * The txtTam fields show each stored size as bare integer text, and txtColorSeleccionado shows
     * the chosen colour as its background. Some lb labels double as tap targets that toggle their
     * section.
     */
    private TextView txtColorSeleccionado, lbTextoHora, txtTamHora, lbTextoTemp, txtTamTemp, lbTextoDiaSemana, txtTamDiaSemana,
                     lbTextoNumeroDia, txtTamNumeroDia, lbTextoNivelBateria, txtTamNivelBateria, lbFondoReloj, lbCambiarColor,
                     lbModoSleep, lbFormatoHora, lbPosiciones, txtTextSize, lbTipoLetra, lbTamIconoClima, txtTamIconoClima, lbSombraReloj, txtColor, lbIconoBateria, lbTamTexForecast, txtTamTextoForecast, txtTamIconoForecast, lbAbreviarFecha;

    /**
     * The load methods write every member of a set with explicit setChecked calls, so one stored
     * value decides the display of the whole set.
     */
    private RadioButton rbClimaColor, rbClimaBN, rb24horas, rb12horasConAM, rb12horasSinAM, rbPosicion1, rbPosicion2, rbPosicion3, rbPosicion4, rbConSombra, rbSinSombra,
                        rbFuente6, rbFuente7, rbFuente8, rbFuente9, rbFuente10, rbFuente11, rbFuente12, rbFuente13, rbFuente14,
                        rbRobotoRegular, rbRobotoThin, rbRobotoLight, rbRobotoCondensed, rbRobotoCondensedLight, rbFondoFijo, rbFondoDinamico,
                        rbSombraRedonda, rbSombraCuadarada, rbSombraSoloTexto, rbSombraAnchoPantalla,
                        rbFormatoFechaTexto, rbFormatoFechaTextoLargo, rbFormatoFechaTextoCorto, rbFormatoFechaNumerico, rbFormatoFechaddMMyyyy, rbFormatoFechaMMDDyyyy,
                        rbFormatoFechayyyyDDMM, rbFormatoFechayyyyMMDD, rbFormatoFechaMesConLetra;

    /**
     * imgfondo1 to imgfondo8 each save the drawable named "fondo" plus the same digit. The
     * imgCollapse arrows turn when their section toggles, and the imgPro badges show only while
     * the paid flag is off.
     */
    private ImageView imgfondo1, imgfondo2, imgfondo3, imgfondo4, imgfondo5, imgfondo6, imgfondo7, imgfondo8,
                      imgCollapseTextSize, imgCollapseModoSleep, imgCollapsePosicionReloj, imgCollapseTipoLetra, imgCollapseSombraTexto, imgCollapseFormatoFecha,
                      imgProModoNoche, imgProPosicionReloj, imgProFondoDinamico;
    /**
     * Two images per clock position, with suffixes c and r; both save the same position number as
     * the rbPosicion button with that digit.
     */
    private ImageView imgPoscion1c, imgPoscion1r, imgPoscion2c, imgPoscion2r,
                       imgPoscion3c, imgPoscion3r, imgPoscion4c, imgPoscion4r;

    /**
     * Six title and content pairs. Each content area starts GONE, and its title row, label and
     * arrow share one toggle listener.
     */
    private RelativeLayout layout_contenido_tamanos, layout_titulo_tam_texto, layout_contenido_modo_sleep, layout_titulo_modo_sleep, layout_contenido_posicionReloj, layout_titulo_posicionReloj,
                            layout_contenido_tipoLetra, layout_titulo_tipoLetra, layout_contenido_sombra_textos, layout_titulo_sombra_texto, layout_titulo_formato_fecha, layout_contenido_formato_fecha;

    /**
     * One rotation animation shared by all six arrows; it is reset before each start so it replays
     * from the beginning.
     */
    private Animation animacionRotate;

    /**
     * Static, so it outlives any single view. It starts as Color.BLUE and is replaced by the
     * stored colour on each cargarConfiguracion and by each colour the user picks.
     */
    public static int colorSeleccionado = Color.BLUE;
    /**
     * Assigned by generarEventos to forward a picked colour to guardarConfiguracionColor, which
     * writes to this fragment's views. Being static, it can be reached without a reference to the
     * fragment.
     */
    public static ColorPickerDialog.OnColorChangedListener colorChangelistener;

    /**
     * Hour patterns saved by the three hour radios. cargarConfiguracion compares the stored value
     * against these after turning any K into h.
     */
    public static final String FORMATO_HORA_12_AM = "h:mm a";
    public static final String FORMATO_HORA_12_NO_AM = "h:mm";
    public static final String FORMATO_HORA_24 = "H:mm";

    /**
     * Patterns for the numeric date option. cargarConfiguracionFormatoFecha compares the stored
     * string with these five using equals, so any other stored value selects none of their radios.
     */
    public static final String FORMATO_FECHA_DDMMYYYY = "dd/MM/yyyy";
    public static final String FORMATO_FECHA_MMDDYYYY = "MM/dd/yyyy";
    public static final String FORMATO_FECHA_YYYYDDMM = "yyyy/dd/MM";
    public static final String FORMATO_FECHA_YYYYMMDD = "yyyy/MM/dd";
    public static final String FORMATO_FECHA_MES_CON_LETRA = "MMM, d yyyy";

    /**
     * Id passed to Activity.showDialog by both colour controls; the activity's dialog callbacks
     * receive this same number.
     */
    public static final int COLOR_DIALOG_ID    = 1;

    /**
     * The platform recreates fragments through this no-argument constructor, so all state comes
     * from Preferencias rather than from constructor arguments.
     */
    public AjustesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_ajustes, container, false);

        // Loaded once per created view and shared by every arrow; expandLayout and collapseLayout
        // reset it before each reuse.
        animacionRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_around_center_point);

        // Fonts are loaded into the Constantes statics only when the first one is still null. This
        // makes sure cambiarFuentes does not run before loading has happened, even when this
        // screen is the first to need the fonts.
        if(Constantes.ROBOTO_REGULAR == null){
            Constantes.cargarFuentes(getActivity());
        }

        // Order matters: every later step reads fields this call assigns, and cargarVersionPRO,
        // called inside cargarConfiguracion, reads chkSleepClima only after cargarConfiguracion
        // has set it.
        obtenerControlesXML();
        inicializarLayoutsColapsables();
        cambiarFuentes();
        // The setChecked and setText calls in this load never fire the listeners attached next,
        // because an OnClickListener reacts only to clicks. Loading the stored values therefore
        // writes nothing back and sends nothing.
        cargarConfiguracion();
        generarEventos();
        ((MainActivity)getActivity()).setFragmentAjustes(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // generarEventos sets it again when the view is created anew.
        colorChangelistener = null;
    }

    /**
     * Copies every stored setting into the controls. It is public, so it can be re-run to refresh
     * the screen after settings change elsewhere. It opens one Preferencias and reads each value
     * straight into its control, then passes the same instance to the shadow and date loaders. It
     * ends with cargarVersionPRO, which must come last because it reads the sleep-weather checkbox
     * set earlier here.
     */
    public void cargarConfiguracion(){
        Preferencias prefs = new Preferencias(getActivity());
        txtColorSeleccionado.setBackgroundColor(prefs.obtenerColorTexto());
        // Keeps the static colour in step with the swatch, so both show the stored value after a
        // reload.
        colorSeleccionado = prefs.obtenerColorTexto();

        // Sizes are shown as bare integers by string concatenation; for example, a stored hour
        // size of 40 becomes the text "40".
        txtTamNivelBateria.setText(prefs.obtenerTamNivelBateria()+"");
        txtTamNumeroDia.setText(prefs.obtenerTamNumeroDia()+"");
        txtTamDiaSemana.setText(prefs.obtenerTamDiaTexto()+"");
        txtTamTemp.setText(prefs.obtenerTamTemperatura()+"");
        txtTamHora.setText(prefs.obtenerTamHora()+"");
        txtTamIconoClima.setText(prefs.obtenerTamImagenClima()+"");
        txtTamIconoForecast.setText(prefs.obtenerTamImagenForecast()+"");
        txtTamTextoForecast.setText(prefs.obtenerTamTextoForecast()+"");

        // A checkbox mirrors its boolean directly, and its click handler saves isChecked back the
        // same way.
        chkMostrarIconoBateriaRelok.setChecked(prefs.obtenerMostrarIconoBateriaReloj());

        chkSleepClima.setChecked(prefs.obtenerMostrarClimaEnSleep());
        // Colour and black-and-white are written from one stored boolean, so exactly one of the
        // pair ends up checked.
        rbClimaColor.setChecked(prefs.obtenerMostrarClimaEnColorEnSleep());
        rbClimaBN.setChecked(!prefs.obtenerMostrarClimaEnColorEnSleep());
        chkSleepBateria.setChecked(prefs.obtenerMostrarBateriaEnSleep());
        chkSleepFecha.setChecked(prefs.obtenerMostrarFechaEnSleep());
        chkSleepHora.setChecked(prefs.obtenerMostrarHoraEnSleep());

        // Replacing K with h lets a stored 12-hour pattern written with K still match a constant:
        // "K:mm a" becomes "h:mm a" and checks rb12horasConAM. "H:mm" is unaffected because the
        // replacement is case-sensitive. A pattern that matches none of the three leaves all three
        // unchecked.
        rb24horas.setChecked(prefs.obtenerFormatoHora().replace("K","h").equals(FORMATO_HORA_24));
        rb12horasConAM.setChecked(prefs.obtenerFormatoHora().replace("K","h").equals(FORMATO_HORA_12_AM));
        rb12horasSinAM.setChecked(prefs.obtenerFormatoHora().replace("K","h").equals(FORMATO_HORA_12_NO_AM));

        // For unknown values, a position outside 1 to 4 leaves the position radios as they were,
        // and a font number outside 1 to 14 unchecks all fourteen font radios.
        marcarRadioButtonPosicion(prefs.obtenerPosicionReloj());
        marcarRadioButtonTipoLetra(prefs.obtenerTipoLetra());

        // Dynamic and fixed background come from one boolean, so exactly one is checked.
        rbFondoDinamico.setChecked(prefs.obtenerFondoDinamico());
        rbFondoFijo.setChecked(!prefs.obtenerFondoDinamico());

        // Passing the already opened prefs avoids a second Preferencias; both loaders open their
        // own only when given null.
        cargarConfiguracionSombreado(prefs);
        cargarConfiguracionFormatoFecha(prefs);

        // Runs after all checked states are set, because it enables the weather colour pair from
        // chkSleepClima's checked state.
        cargarVersionPRO();
    }

    /**
     * Attaches every listener. Setting handlers follow one pattern: save through Preferencias,
     * refresh dependent controls where needed, then call enviarMensajeReloj with "PATH_AJUSTES".
     * Size, colour and battery-icon changes pass false and the other settings pass true.
     * Background thumbnails go through guardarAssetFondo instead of enviarMensajeReloj.
     */
    private void generarEventos(){
        // Both the swatch and its label open the same dialog by id, so the colour can be changed
        // from either.
        txtColorSeleccionado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog belongs to the activity, so the activity creates and owns the colour
                // dialog, not this fragment.
                getActivity().showDialog(COLOR_DIALOG_ID);
            }
        });

        lbCambiarColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().showDialog(COLOR_DIALOG_ID);
            }
        });

        // Replaced on each view creation, so it always refers to the current view's controls and
        // never to a destroyed one.
        colorChangelistener = new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                guardarConfiguracionColor(color);
            }
        };

        // Each thumbnail saves the drawable with the matching name. guardarFondoEnReloj resolves
        // the name at runtime, so each name must match a drawable resource exactly.
        imgfondo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFondoEnReloj("fondo1");
            }
        });

        imgfondo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFondoEnReloj("fondo2");
            }
        });

        imgfondo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFondoEnReloj("fondo3");
            }
        });

        imgfondo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFondoEnReloj("fondo4");
            }
        });

        imgfondo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFondoEnReloj("fondo5");
            }
        });

        imgfondo6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFondoEnReloj("fondo6");
            }
        });

        imgfondo7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFondoEnReloj("fondo7");
            }
        });

        imgfondo8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFondoEnReloj("fondo8");
            }
        });

        // The handler reads isChecked after the click has already toggled the box, so it saves the
        // new state.
        chkMostrarIconoBateriaRelok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionMostrarIconoBateriaReloj(chkMostrarIconoBateriaRelok.isChecked());
            }
        });

        // The paid flag is read on every click, so a purchase completed while this screen is open
        // takes effect on the next tap.
        btnGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the paid flag the button starts the purchase flow instead of the image
                // picker.
                if(!Constantes.TIENE_VERSION_PRO)
                    ((MainActivity)getActivity()).iniciarProcesoCompra();
                else
                    abrirIntentGaleria();
            }
        });

        // Visibility is the only open or closed state. GONE means collapsed, so the tap expands,
        // and any other value collapses. A tap during a running collapse still sees VISIBLE and
        // starts another collapse from the current height.
        View.OnClickListener listenerCollapseTextSize = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layout_contenido_tamanos.getVisibility() == View.GONE)
                    expandLayout(layout_contenido_tamanos, imgCollapseTextSize);
                else
                    collapseLayout(layout_contenido_tamanos, imgCollapseTextSize);
            }
        };

        // The title row, the label and the arrow share one listener, so a tap on any of them
        // toggles the section.
        layout_titulo_tam_texto.setOnClickListener(listenerCollapseTextSize);
        txtTextSize.setOnClickListener(listenerCollapseTextSize);
        imgCollapseTextSize.setOnClickListener(listenerCollapseTextSize);

        // Same toggle as the text-size section, applied to the sleep-mode content and its arrow.
        View.OnClickListener listenerCollapseModoSleep = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layout_contenido_modo_sleep.getVisibility() == View.GONE)
                    expandLayout(layout_contenido_modo_sleep, imgCollapseModoSleep);
                else
                    collapseLayout(layout_contenido_modo_sleep, imgCollapseModoSleep);
            }
        };

        layout_titulo_modo_sleep.setOnClickListener(listenerCollapseModoSleep);
        lbModoSleep.setOnClickListener(listenerCollapseModoSleep);
        imgCollapseModoSleep.setOnClickListener(listenerCollapseModoSleep);
        
        // Same toggle, applied to the clock-position content and its arrow.
        View.OnClickListener listenerCollapsePosicionReloj = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layout_contenido_posicionReloj.getVisibility() == View.GONE)
                    expandLayout(layout_contenido_posicionReloj, imgCollapsePosicionReloj);
                else
                    collapseLayout(layout_contenido_posicionReloj, imgCollapsePosicionReloj);
            }
        };

        layout_titulo_posicionReloj.setOnClickListener(listenerCollapsePosicionReloj);
        lbPosiciones.setOnClickListener(listenerCollapsePosicionReloj);
        imgCollapsePosicionReloj.setOnClickListener(listenerCollapsePosicionReloj);

        // Same toggle, applied to the font content and its arrow.
        View.OnClickListener listenerCollapseTipoLetra = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layout_contenido_tipoLetra.getVisibility() == View.GONE)
                    expandLayout(layout_contenido_tipoLetra, imgCollapseTipoLetra);
                else
                    collapseLayout(layout_contenido_tipoLetra, imgCollapseTipoLetra);
            }
        };

        layout_titulo_tipoLetra.setOnClickListener(listenerCollapseTipoLetra);
        lbTipoLetra.setOnClickListener(listenerCollapseTipoLetra);
        imgCollapseTipoLetra.setOnClickListener(listenerCollapseTipoLetra);

        // Same toggle, applied to the shadow content and its arrow.
        View.OnClickListener listenerCollapseSombraTextos = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layout_contenido_sombra_textos.getVisibility() == View.GONE)
                    expandLayout(layout_contenido_sombra_textos, imgCollapseSombraTexto);
                else
                    collapseLayout(layout_contenido_sombra_textos, imgCollapseSombraTexto);
            }
        };

        layout_titulo_sombra_texto.setOnClickListener(listenerCollapseSombraTextos);
        lbSombraReloj.setOnClickListener(listenerCollapseSombraTextos);
        imgCollapseSombraTexto.setOnClickListener(listenerCollapseSombraTextos);

        // Same toggle, applied to the date-format content; lbAbreviarFecha serves as its label.
        View.OnClickListener listenerCollapseFormatoFecha = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layout_contenido_formato_fecha.getVisibility() == View.GONE)
                    expandLayout(layout_contenido_formato_fecha, imgCollapseFormatoFecha);
                else
                    collapseLayout(layout_contenido_formato_fecha, imgCollapseFormatoFecha);
            }
        };

        layout_titulo_formato_fecha.setOnClickListener(listenerCollapseFormatoFecha);
        lbAbreviarFecha.setOnClickListener(listenerCollapseFormatoFecha);
        imgCollapseFormatoFecha.setOnClickListener(listenerCollapseFormatoFecha);

        // Each plus and minus pair calls one size method, with true to add one and false to
        // subtract one.
        btnMasTamHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoHora(true);
            }
        });
        
        btnMenosTamHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoHora(false);
            }
        });

        btnMasTamTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoTemperatura(true);
            }
        });

        btnMenosTamTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoTemperatura(false);
            }
        });

        btnMasTamDiaSemana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoDiaSemana(true);
            }
        });

        btnMenosTamDiaSemana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoDiaSemana(false);
            }
        });
        
        btnMasTamDianumerico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoNumeroDia(true);
            }
        });

        btnMenosTamDianumerico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoNumeroDia(false);
            }
        });

        btnMasTamNivelBateria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoNivelBateria(true);
            }
        });

        btnMenosTamNivelBateria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoNivelBateria(false);
            }
        });

        btnMasTamIconoClima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoImagenClima(true);
            }
        });

        btnMenosTamIconoClima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoImagenClima(false);
            }
        });

        btnMasTamIconoForecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoImagenForecast(true);
            }
        });

        btnMenosTamIconoForecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoImagenForecast(false);
            }
        });

        btnMasTamTextoForecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoTextoForecast(true);
            }
        });

        btnMenosTamTextoForecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cambiarTamanoTextoForecast(false);
            }
        });

        // Checkbox handlers read isChecked after the click has toggled the box, so each saves the
        // new state.
        chkSleepClima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarClimaModoSleep(chkSleepClima.isChecked());
            }
        });

        // After the click rbClimaBN is checked, so the negation saves false for black and white;
        // rbClimaColor below passes its own true.
        rbClimaBN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarClimaSleepEnColor(!rbClimaBN.isChecked());
            }
        });

        rbClimaColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarClimaSleepEnColor(rbClimaColor.isChecked());
            }
        });

        chkSleepBateria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarBateriaModoSleep(chkSleepBateria.isChecked());
            }
        });

        chkSleepFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFechaModoSleep(chkSleepFecha.isChecked());
            }
        });

        chkSleepHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarHoraModoSleep(chkSleepHora.isChecked());
            }
        });

        // Each hour radio saves its constant, which cargarConfiguracion later matches to check the
        // right radio.
        rb12horasConAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFormatoHora(FORMATO_HORA_12_AM);
            }
        });

        rb12horasSinAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFormatoHora(FORMATO_HORA_12_NO_AM);
            }
        });

        rb24horas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarFormatoHora(FORMATO_HORA_24);
            }
        });

        // Positions are numbered 1 to 4. The radios and both images of each position go through
        // guardarConfiguracionPosicion, which re-marks the radios, so an image tap also updates
        // them.
        rbPosicion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(1);
            }
        });

        rbPosicion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(2);
            }
        });

        rbPosicion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(3);
            }
        });

        rbPosicion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(4);
            }
        });

        // The c and r images of a position save the same number, so either image picks that
        // position.
        imgPoscion1c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(1);
            }
        });

        imgPoscion1r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(1);
            }
        });

        imgPoscion2c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(2);
            }
        });

        imgPoscion2r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(2);
            }
        });

        imgPoscion3c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(3);
            }
        });

        imgPoscion3r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(3);
            }
        });

        imgPoscion4c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(4);
            }
        });

        imgPoscion4r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionPosicion(4);
            }
        });


        // Font types are numbered 1 to 14 in the same order that marcarRadioButtonTipoLetra and
        // cambiarFuentes use, so each number here must match those methods.
        rbRobotoRegular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(1);
            }
        });

        rbRobotoThin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(2);
            }
        });

        rbRobotoLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(3);
            }
        });

        rbRobotoCondensed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(4);
            }
        });

        rbRobotoCondensedLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(5);
            }
        });
        
        
        // Numbers 6 to 14 continue the sequence after the five Roboto options.
        rbFuente6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(6);
            }
        });

        rbFuente7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(7);
            }
        });

        rbFuente8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(8);
            }
        });

        rbFuente9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(9);
            }
        });

        rbFuente10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(10);
            }
        });

        rbFuente11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(11);
            }
        });

        rbFuente12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(12);
            }
        });

        rbFuente13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(13);
            }
        });

        rbFuente14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionLetra(14);
            }
        });

        // Like the weather pair, the fixed option negates its own checked state: checked after the
        // click means dynamic background off.
        rbFondoFijo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionFondoDinamico(!rbFondoFijo.isChecked());
            }
        });

        rbFondoDinamico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionFondoDinamico(rbFondoDinamico.isChecked());
            }
        });

        // These two delegate to guardarConfiguracionSombreado, which reloads the section so the
        // detail options follow the new on or off choice.
        rbConSombra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionSombreado(true);
            }
        });

        rbSinSombra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarConfiguracionSombreado(false);
            }
        });

        // Each shadow detail handler saves one value and reloads the whole shadow section from the
        // same prefs before notifying, so the display matches what was stored.
        chtSombraHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarSombraHora(chtSombraHora.isChecked());
                cargarConfiguracionSombreado(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        chtSombraClima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarSombraClima(chtSombraClima.isChecked());
                cargarConfiguracionSombreado(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        chtSombraFechaBateria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarSombraFechaBateria(chtSombraFechaBateria.isChecked());
                cargarConfiguracionSombreado(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        // Round and square write the same boolean as true and false, and the reload checks exactly
        // one of the pair.
        rbSombraRedonda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarSombraRedonda(true);
                cargarConfiguracionSombreado(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        rbSombraCuadarada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarSombraRedonda(false);
                cargarConfiguracionSombreado(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        // Same pattern for the text-only or full-width shadow choice, stored as one boolean.
        rbSombraSoloTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarSombraSoloTexto(true);
                cargarConfiguracionSombreado(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        rbSombraAnchoPantalla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarSombraSoloTexto(false);
                cargarConfiguracionSombreado(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        // Choosing text or numeric dates saves one boolean; the reload then enables only the
        // sub-options of the chosen kind.
        rbFormatoFechaTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarFormatoFechaTexto(true);
                cargarConfiguracionFormatoFecha(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        rbFormatoFechaNumerico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarFormatoFechaTexto(false);
                cargarConfiguracionFormatoFecha(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        // Long and short both write the abbreviation flag, as false and true, and are enabled only
        // while text dates are chosen.
        rbFormatoFechaTextoLargo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarAbreviarFecha(false);
                cargarConfiguracionFormatoFecha(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });


        rbFormatoFechaTextoCorto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarAbreviarFecha(true);
                cargarConfiguracionFormatoFecha(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        

        // Each numeric radio stores its pattern constant, and the reload matches the string back
        // to this radio with equals.
        rbFormatoFechaddMMyyyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarFormatoFechaNumerico(FORMATO_FECHA_DDMMYYYY);
                cargarConfiguracionFormatoFecha(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        rbFormatoFechaMMDDyyyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarFormatoFechaNumerico(FORMATO_FECHA_MMDDYYYY);
                cargarConfiguracionFormatoFecha(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        rbFormatoFechayyyyDDMM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarFormatoFechaNumerico(FORMATO_FECHA_YYYYDDMM);
                cargarConfiguracionFormatoFecha(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        rbFormatoFechayyyyMMDD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarFormatoFechaNumerico(FORMATO_FECHA_YYYYMMDD);
                cargarConfiguracionFormatoFecha(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });

        // The month-name pattern is stored through the same numeric-format setter as the purely
        // numeric ones.
        rbFormatoFechaMesConLetra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferencias prefs = new Preferencias(getActivity());
                prefs.guardarFormatoFechaNumerico(FORMATO_FECHA_MES_CON_LETRA);
                cargarConfiguracionFormatoFecha(prefs);
                ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            }
        });
    }

    /**
     * Casts each found view to its field type. An id missing from the layout gives null, which
     * fails at first use, while a view of the wrong type throws ClassCastException here.
     */
    private void obtenerControlesXML(){
        rbClimaColor = (RadioButton)view.findViewById(R.id.rbClimaColor);
        rbClimaBN = (RadioButton)view.findViewById(R.id.rbClimaBN);

        rb24horas = (RadioButton)view.findViewById(R.id.rb24horas);
        rb12horasConAM = (RadioButton)view.findViewById(R.id.rb12horasConAM);
        rb12horasSinAM = (RadioButton)view.findViewById(R.id.rb12horasSinAM);

        rbPosicion1 = (RadioButton)view.findViewById(R.id.rbPosicion1);
        rbPosicion2 = (RadioButton)view.findViewById(R.id.rbPosicion2);
        rbPosicion3 = (RadioButton)view.findViewById(R.id.rbPosicion3);
        rbPosicion4 = (RadioButton)view.findViewById(R.id.rbPosicion4);

        rbRobotoRegular = (RadioButton)view.findViewById(R.id.rbRobotoRegular);
        rbRobotoThin = (RadioButton)view.findViewById(R.id.rbRobotoThin);
        rbRobotoLight = (RadioButton)view.findViewById(R.id.rbRobotoLight);
        rbRobotoCondensed = (RadioButton)view.findViewById(R.id.rbRobotoCondensed);
        rbRobotoCondensedLight = (RadioButton)view.findViewById(R.id.rbRobotoCondensedLight);

        rbFondoDinamico = (RadioButton)view.findViewById(R.id.rbFondoDinamico);
        rbFondoFijo = (RadioButton)view.findViewById(R.id.rbFondoFijo);

        rbSinSombra = (RadioButton)view.findViewById(R.id.rbSinSombra);
        rbConSombra = (RadioButton)view.findViewById(R.id.rbConSombra);

        rbSombraRedonda = (RadioButton)view.findViewById(R.id.rbSombraRedonda);
        rbSombraCuadarada = (RadioButton)view.findViewById(R.id.rbSombraCuadarada);
        rbSombraSoloTexto = (RadioButton)view.findViewById(R.id.rbSombraSoloTexto);
        rbSombraAnchoPantalla = (RadioButton)view.findViewById(R.id.rbSombraAnchoPantalla);

        rbFormatoFechaTexto = (RadioButton)view.findViewById(R.id.rbFormatoFechaTexto);
        rbFormatoFechaTextoLargo = (RadioButton)view.findViewById(R.id.rbFormatoFechaTextoLargo);
        rbFormatoFechaTextoCorto = (RadioButton)view.findViewById(R.id.rbFormatoFechaTextoCorto);
        rbFormatoFechaNumerico = (RadioButton)view.findViewById(R.id.rbFormatoFechaNumerico);
        rbFormatoFechaddMMyyyy = (RadioButton)view.findViewById(R.id.rbFormatoFechaddMMyyyy);
        rbFormatoFechaMMDDyyyy = (RadioButton)view.findViewById(R.id.rbFormatoFechaMMDDyyyy);
        rbFormatoFechayyyyMMDD = (RadioButton)view.findViewById(R.id.rbFormatoFechayyyyMMDD);
        rbFormatoFechayyyyDDMM = (RadioButton)view.findViewById(R.id.rbFormatoFechayyyyDDMM);
        rbFormatoFechaMesConLetra = (RadioButton)view.findViewById(R.id.rbFormatoFechaMesConLetra);

        rbFuente6 = (RadioButton)view.findViewById(R.id.rbFuente6);
        rbFuente7 = (RadioButton)view.findViewById(R.id.rbFuente7);
        rbFuente8 = (RadioButton)view.findViewById(R.id.rbFuente8);
        rbFuente9 = (RadioButton)view.findViewById(R.id.rbFuente9);
        rbFuente10 = (RadioButton)view.findViewById(R.id.rbFuente10);
        rbFuente11 = (RadioButton)view.findViewById(R.id.rbFuente11);
        rbFuente12 = (RadioButton)view.findViewById(R.id.rbFuente12);
        rbFuente13 = (RadioButton)view.findViewById(R.id.rbFuente13);
        rbFuente14 = (RadioButton)view.findViewById(R.id.rbFuente14);

        txtColorSeleccionado = (TextView)view.findViewById(R.id.txtColorSeleccionado);
        lbCambiarColor = (TextView)view.findViewById(R.id.lbCambiarColor);
        lbFondoReloj = (TextView)view.findViewById(R.id.lbFondoReloj);
        txtTextSize = (TextView)view.findViewById(R.id.txtTextSize);
        lbTextoHora = (TextView)view.findViewById(R.id.lbTextoHora);
        txtTamHora = (TextView)view.findViewById(R.id.txtTamHora);
        lbTextoTemp = (TextView)view.findViewById(R.id.lbTextoTemp);
        txtTamTemp = (TextView)view.findViewById(R.id.txtTamTemp);
        lbTextoDiaSemana = (TextView)view.findViewById(R.id.lbTextoDiaSemana);
        txtTamDiaSemana = (TextView)view.findViewById(R.id.txtTamDiaSemana);
        lbTextoNumeroDia = (TextView)view.findViewById(R.id.lbTextoNumeroDia);
        txtTamNumeroDia = (TextView)view.findViewById(R.id.txtTamNumeroDia);
        lbTextoNivelBateria = (TextView)view.findViewById(R.id.lbTextoNivelBateria);
        txtTamNivelBateria = (TextView)view.findViewById(R.id.txtTamNivelBateria);
        lbModoSleep = (TextView)view.findViewById(R.id.lbModoSleep);
        lbAbreviarFecha = (TextView)view.findViewById(R.id.lbAbreviarFecha);
        lbFormatoHora = (TextView)view.findViewById(R.id.lbFormatoHora);
        lbPosiciones = (TextView)view.findViewById(R.id.lbPosiciones);
        lbTipoLetra = (TextView)view.findViewById(R.id.lbTipoLetra);
        lbTamIconoClima = (TextView)view.findViewById(R.id.lbTamIconoClima);
        txtTamIconoClima = (TextView)view.findViewById(R.id.txtTamIconoClima);
        lbSombraReloj = (TextView)view.findViewById(R.id.lbSombraReloj);
        txtColor = (TextView)view.findViewById(R.id.txtColor);
        lbIconoBateria = (TextView)view.findViewById(R.id.lbIconoBateria);
        txtTamIconoForecast = (TextView)view.findViewById(R.id.txtTamIconoForecast);
        txtTamTextoForecast = (TextView)view.findViewById(R.id.txtTamTextoForecast);
        lbTamTexForecast = (TextView)view.findViewById(R.id.lbTamTexForecast);

        imgfondo1 = (ImageView)view.findViewById(R.id.imgfondo1);
        imgfondo2 = (ImageView)view.findViewById(R.id.imgfondo2);
        imgfondo3 = (ImageView)view.findViewById(R.id.imgfondo3);
        imgfondo4 = (ImageView)view.findViewById(R.id.imgfondo4);
        imgfondo5 = (ImageView)view.findViewById(R.id.imgfondo5);
        imgfondo6 = (ImageView)view.findViewById(R.id.imgfondo6);
        imgfondo7 = (ImageView)view.findViewById(R.id.imgfondo7);
        imgfondo8 = (ImageView)view.findViewById(R.id.imgfondo8);
        imgProModoNoche = (ImageView)view.findViewById(R.id.imgProModoNoche);
        imgCollapseTextSize = (ImageView)view.findViewById(R.id.imgCollapseTextSize);
        imgCollapseModoSleep = (ImageView)view.findViewById(R.id.imgCollapseModoSleep);
        imgCollapsePosicionReloj = (ImageView)view.findViewById(R.id.imgCollapsePosicionReloj);
        imgProPosicionReloj = (ImageView)view.findViewById(R.id.imgProPosicionReloj);

        imgPoscion1c = (ImageView)view.findViewById(R.id.imgPoscion1c);
        imgPoscion1r = (ImageView)view.findViewById(R.id.imgPoscion1r);
        imgPoscion2c = (ImageView)view.findViewById(R.id.imgPoscion2c);
        imgPoscion2r = (ImageView)view.findViewById(R.id.imgPoscion2r);
        imgPoscion3c = (ImageView)view.findViewById(R.id.imgPoscion3c);
        imgPoscion3r = (ImageView)view.findViewById(R.id.imgPoscion3r);
        imgPoscion4c = (ImageView)view.findViewById(R.id.imgPoscion4c );
        imgPoscion4r = (ImageView)view.findViewById(R.id.imgPoscion4r);

        imgCollapseTipoLetra = (ImageView)view.findViewById(R.id.imgCollapseTipoLetra);
        imgProFondoDinamico = (ImageView)view.findViewById(R.id.imgProFondoDinamico);
        imgCollapseSombraTexto = (ImageView)view.findViewById(R.id.imgCollapseSombraTexto);
        imgCollapseFormatoFecha = (ImageView)view.findViewById(R.id.imgCollapseFormatoFecha);

        btnGaleria = (Button)view.findViewById(R.id.btnGaleria);
        btnMasTamHora = (Button)view.findViewById(R.id.btnMasTamHora);
        btnMenosTamHora = (Button)view.findViewById(R.id.btnMenosTamHora);
        btnMasTamTemp = (Button)view.findViewById(R.id.btnMasTamTemp);
        btnMenosTamTemp = (Button)view.findViewById(R.id.btnMenosTamTemp);
        btnMasTamDiaSemana = (Button)view.findViewById(R.id.btnMasTamDiaSemana);
        btnMenosTamDiaSemana = (Button)view.findViewById(R.id.btnMenosTamDiaSemana);
        btnMasTamDianumerico = (Button)view.findViewById(R.id.btnMasTamDianumerico);
        btnMenosTamDianumerico = (Button)view.findViewById(R.id.btnMenosTamDianumerico);
        btnMasTamNivelBateria = (Button)view.findViewById(R.id.btnMasTamNivelBateria);
        btnMenosTamNivelBateria = (Button)view.findViewById(R.id.btnMenosTamNivelBateria);
        btnMasTamIconoClima = (Button)view.findViewById(R.id.btnMasTamIconoClima);
        btnMenosTamIconoClima = (Button)view.findViewById(R.id.btnMenosTamIconoClima);
        btnMasTamIconoForecast = (Button)view.findViewById(R.id.btnMasTamIconoForecast);
        btnMenosTamIconoForecast = (Button)view.findViewById(R.id.btnMenosTamIconoForecast);
        btnMasTamTextoForecast = (Button)view.findViewById(R.id.btnMasTamTextoForecast);
        btnMenosTamTextoForecast = (Button)view.findViewById(R.id.btnMenosTamTextoForecast);

        chkMostrarIconoBateriaRelok = (CheckBox)view.findViewById(R.id.chkMostrarIconoBateriaRelok);
        chkSleepHora = (CheckBox)view.findViewById(R.id.chkSleepHora);
        chkSleepFecha = (CheckBox)view.findViewById(R.id.chkSleepFecha);
        chkSleepBateria = (CheckBox)view.findViewById(R.id.chkSleepBateria);
        chkSleepClima = (CheckBox)view.findViewById(R.id.chkSleepClima);
        chtSombraHora = (CheckBox)view.findViewById(R.id.chtSombraHora);
        chtSombraClima = (CheckBox)view.findViewById(R.id.chtSombraClima);
        chtSombraFechaBateria = (CheckBox)view.findViewById(R.id.chtSombraFechaBateria);

        // Content layouts are cast to RelativeLayout because expandLayout, collapseLayout and
        // slideAnimator take that type.
        layout_contenido_tamanos = (RelativeLayout)view.findViewById(R.id.layout_contenido_tamanos);
        layout_titulo_tam_texto = (RelativeLayout)view.findViewById(R.id.layout_titulo_tam_texto);
        layout_titulo_modo_sleep = (RelativeLayout)view.findViewById(R.id.layout_titulo_modo_sleep);
        layout_contenido_modo_sleep = (RelativeLayout)view.findViewById(R.id.layout_contenido_modo_sleep);
        layout_titulo_posicionReloj = (RelativeLayout)view.findViewById(R.id.layout_titulo_posicionReloj);
        layout_contenido_posicionReloj = (RelativeLayout)view.findViewById(R.id.layout_contenido_posicionReloj);
        layout_titulo_tipoLetra = (RelativeLayout)view.findViewById(R.id.layout_titulo_tipoLetra);
        layout_contenido_tipoLetra = (RelativeLayout)view.findViewById(R.id.layout_contenido_tipoLetra);
        layout_titulo_sombra_texto = (RelativeLayout)view.findViewById(R.id.layout_titulo_sombra_texto);
        layout_contenido_sombra_textos = (RelativeLayout)view.findViewById(R.id.layout_contenido_sombra_textos);
        layout_titulo_formato_fecha = (RelativeLayout)view.findViewById(R.id.layout_titulo_formato_fecha);
        layout_contenido_formato_fecha = (RelativeLayout)view.findViewById(R.id.layout_contenido_formato_fecha);
    }

    /**
     * All six content areas start GONE so that the first tap on each expands it; this overrides
     * any visibility set in the layout, every time the view is created.
     */
    private void inicializarLayoutsColapsables(){
        layout_contenido_tamanos.setVisibility(View.GONE);
        layout_contenido_modo_sleep.setVisibility(View.GONE);
        layout_contenido_posicionReloj.setVisibility(View.GONE);
        layout_contenido_tipoLetra.setVisibility(View.GONE);
        layout_contenido_sombra_textos.setVisibility(View.GONE);
        layout_contenido_formato_fecha.setVisibility(View.GONE);
    }

    /**
     * Shows each font option in its own typeface, using the statics made sure of in onCreateView.
     */
    private void cambiarFuentes(){
        rbRobotoRegular.setTypeface(Constantes.ROBOTO_REGULAR);
        rbRobotoThin.setTypeface(Constantes.ROBOTO_THIN);
        rbRobotoLight.setTypeface(Constantes.ROBOTO_LIGHT);
        rbRobotoCondensed.setTypeface(Constantes.ROBOTO_CONDENSED_REGULAR);
        rbRobotoCondensedLight.setTypeface(Constantes.ROBOTO_CONDENSED_LIGHT);

        rbFuente6.setTypeface(Constantes.FUENTE6);
        rbFuente7.setTypeface(Constantes.FUENTE7);
        rbFuente8.setTypeface(Constantes.FUENTE8);
        rbFuente9.setTypeface(Constantes.FUENTE9);
        rbFuente10.setTypeface(Constantes.FUENTE10);
        rbFuente11.setTypeface(Constantes.FUENTE11);
        rbFuente12.setTypeface(Constantes.FUENTE12);
        rbFuente13.setTypeface(Constantes.FUENTE13);
        rbFuente14.setTypeface(Constantes.FUENTE14);
    }

    /**
     * Without the paid flag, the badges are visible and the sleep, position and dynamic-background
     * controls are disabled, so their click handlers cannot run. INVISIBLE rather than GONE keeps
     * the badges' space in the layout when the flag is on.
     */
    private void cargarVersionPRO(){
        imgProFondoDinamico.setVisibility(Constantes.TIENE_VERSION_PRO? View.INVISIBLE : View.VISIBLE);
        imgProModoNoche.setVisibility(Constantes.TIENE_VERSION_PRO? View.INVISIBLE : View.VISIBLE);
        imgProPosicionReloj.setVisibility(Constantes.TIENE_VERSION_PRO? View.INVISIBLE : View.VISIBLE);

        // The weather colour pair needs both the sleep-weather box checked and the paid flag, so
        // it must be evaluated after that box is loaded.
        rbClimaBN.setEnabled(chkSleepClima.isChecked() && Constantes.TIENE_VERSION_PRO);
        rbClimaColor.setEnabled(chkSleepClima.isChecked() && Constantes.TIENE_VERSION_PRO);

        chkSleepClima.setEnabled(Constantes.TIENE_VERSION_PRO);
        chkSleepBateria.setEnabled(Constantes.TIENE_VERSION_PRO);
        chkSleepFecha.setEnabled(Constantes.TIENE_VERSION_PRO);
        chkSleepHora.setEnabled(Constantes.TIENE_VERSION_PRO);

        rbPosicion1.setEnabled(Constantes.TIENE_VERSION_PRO);
        rbPosicion2.setEnabled(Constantes.TIENE_VERSION_PRO);
        rbPosicion3.setEnabled(Constantes.TIENE_VERSION_PRO);
        rbPosicion4.setEnabled(Constantes.TIENE_VERSION_PRO);

        // Disabling the images also blocks their click listeners, matching the position radios
        // above.
        imgPoscion1c.setEnabled(Constantes.TIENE_VERSION_PRO);
        imgPoscion1r.setEnabled(Constantes.TIENE_VERSION_PRO);
        imgPoscion2c.setEnabled(Constantes.TIENE_VERSION_PRO);
        imgPoscion2r.setEnabled(Constantes.TIENE_VERSION_PRO);
        imgPoscion3c.setEnabled(Constantes.TIENE_VERSION_PRO);
        imgPoscion3r.setEnabled(Constantes.TIENE_VERSION_PRO);
        imgPoscion4c.setEnabled(Constantes.TIENE_VERSION_PRO);
        imgPoscion4r.setEnabled(Constantes.TIENE_VERSION_PRO);

        rbFondoDinamico.setEnabled(Constantes.TIENE_VERSION_PRO);
        rbFondoFijo.setEnabled(Constantes.TIENE_VERSION_PRO);
    }

    /**
     * Each button is compared with its own number, so one value checks at most one button, and a
     * value outside 1 to 14 unchecks all of them.
     */
    private void marcarRadioButtonTipoLetra(int tipoLetra){
        rbRobotoRegular.setChecked(tipoLetra == 1);
        rbRobotoThin.setChecked(tipoLetra == 2);
        rbRobotoLight.setChecked(tipoLetra == 3);
        rbRobotoCondensed.setChecked(tipoLetra == 4);
        rbRobotoCondensedLight.setChecked(tipoLetra == 5);

        rbFuente6.setChecked(tipoLetra == 6);
        rbFuente7.setChecked(tipoLetra == 7);
        rbFuente8.setChecked(tipoLetra == 8);
        rbFuente9.setChecked(tipoLetra == 9);
        rbFuente10.setChecked(tipoLetra == 10);
        rbFuente11.setChecked(tipoLetra == 11);
        rbFuente12.setChecked(tipoLetra == 12);
        rbFuente13.setChecked(tipoLetra == 13);
        rbFuente14.setChecked(tipoLetra == 14);
    }

    /**
     * Writes all four buttons for a known position; for any other value no case matches and the
     * buttons keep their previous states.
     */
    private void marcarRadioButtonPosicion(int tema){
        switch (tema){
            case 1:
                rbPosicion1.setChecked(true);
                rbPosicion2.setChecked(false);
                rbPosicion3.setChecked(false);
                rbPosicion4.setChecked(false);
                break;
            case 2:
                rbPosicion1.setChecked(false);
                rbPosicion2.setChecked(true);
                rbPosicion3.setChecked(false);
                rbPosicion4.setChecked(false);
                break;
            case 3:
                rbPosicion1.setChecked(false);
                rbPosicion2.setChecked(false);
                rbPosicion3.setChecked(true);
                rbPosicion4.setChecked(false);
                break;
            case 4:
                rbPosicion1.setChecked(false);
                rbPosicion2.setChecked(false);
                rbPosicion3.setChecked(false);
                rbPosicion4.setChecked(true);
                break;
        }
    }

    /**
     * Accepts null and then opens its own Preferencias, as guardarConfiguracionSombreado relies
     * on. It sets on or off first and then derives the detail controls' enabled state from
     * rbConSombra, so the enabling must follow that setChecked.
     */
    private void cargarConfiguracionSombreado(Preferencias prefs){
        if(prefs == null)
            prefs = new Preferencias(getActivity());

        rbConSombra.setChecked(prefs.obtenerMostrarSombreado());
        rbSinSombra.setChecked(!prefs.obtenerMostrarSombreado());

        // With shadows off, the detail controls stay visible with their stored values but cannot
        // be clicked.
        chtSombraClima.setEnabled(rbConSombra.isChecked());
        chtSombraFechaBateria.setEnabled(rbConSombra.isChecked());
        chtSombraHora.setEnabled(rbConSombra.isChecked());

        rbSombraRedonda.setEnabled(rbConSombra.isChecked());
        rbSombraCuadarada.setEnabled(rbConSombra.isChecked());

        rbSombraSoloTexto.setEnabled(rbConSombra.isChecked());
        rbSombraAnchoPantalla.setEnabled(rbConSombra.isChecked());

        // Detail values load whatever the on or off choice, so turning shadows back on shows the
        // earlier detail settings.
        chtSombraHora.setChecked(prefs.obtenerSombraHora());
        chtSombraClima.setChecked(prefs.obtenerSombraClima());
        chtSombraFechaBateria.setChecked(prefs.obtenerSombraFechaBateria());

        // One boolean drives both round and square, so exactly one is checked.
        rbSombraRedonda.setChecked(prefs.obtenerSombraRedonda());
        rbSombraCuadarada.setChecked(!prefs.obtenerSombraRedonda());

        rbSombraSoloTexto.setChecked(prefs.obtenerSombraSoloTexto());
        rbSombraAnchoPantalla.setChecked(!prefs.obtenerSombraSoloTexto());
    }

    /**
     * Handles null the same way as the shadow loader. The text or numeric choice decides which
     * sub-options are enabled, and all sub-options are still checked from storage whichever kind
     * is active.
     */
    private void cargarConfiguracionFormatoFecha(Preferencias prefs){
        if(prefs == null)
            prefs = new Preferencias(getActivity());

        rbFormatoFechaTexto.setChecked(prefs.obtenerFormatoFechaTexto());
        rbFormatoFechaNumerico.setChecked(!prefs.obtenerFormatoFechaTexto());

        // Enabling reads the radio just set rather than prefs, so both reflect the same stored
        // value.
        rbFormatoFechaTextoCorto.setEnabled(rbFormatoFechaTexto.isChecked());
        rbFormatoFechaTextoLargo.setEnabled(rbFormatoFechaTexto.isChecked());

        rbFormatoFechaddMMyyyy.setEnabled(rbFormatoFechaNumerico.isChecked());
        rbFormatoFechaMMDDyyyy.setEnabled(rbFormatoFechaNumerico.isChecked());
        rbFormatoFechayyyyDDMM.setEnabled(rbFormatoFechaNumerico.isChecked());
        rbFormatoFechayyyyMMDD.setEnabled(rbFormatoFechaNumerico.isChecked());
        rbFormatoFechaMesConLetra.setEnabled(rbFormatoFechaNumerico.isChecked());

        // Short and long come from the abbreviation flag, so exactly one of the two is checked.
        rbFormatoFechaTextoCorto.setChecked(prefs.obtenerAbreviarFecha());
        rbFormatoFechaTextoLargo.setChecked(!prefs.obtenerAbreviarFecha());

        // If the stored string equals none of the five constants, no branch runs and the five
        // buttons keep their current states.
        String formatoNumerico = prefs.obtenerFormatoFechaNumerico();
        
        if(formatoNumerico.equals(FORMATO_FECHA_DDMMYYYY)){
            rbFormatoFechaddMMyyyy.setChecked(true);
            rbFormatoFechaMMDDyyyy.setChecked(false);
            rbFormatoFechayyyyMMDD.setChecked(false);
            rbFormatoFechayyyyDDMM.setChecked(false);
            rbFormatoFechaMesConLetra.setChecked(false);
        }
        else if(formatoNumerico.equals(FORMATO_FECHA_MMDDYYYY)){
            rbFormatoFechaddMMyyyy.setChecked(false);
            rbFormatoFechaMMDDyyyy.setChecked(true);
            rbFormatoFechayyyyMMDD.setChecked(false);
            rbFormatoFechayyyyDDMM.setChecked(false);
            rbFormatoFechaMesConLetra.setChecked(false);
        }
        else if(formatoNumerico.equals(FORMATO_FECHA_YYYYDDMM)){
            rbFormatoFechaddMMyyyy.setChecked(false);
            rbFormatoFechaMMDDyyyy.setChecked(false);
            rbFormatoFechayyyyMMDD.setChecked(false);
            rbFormatoFechayyyyDDMM.setChecked(true);
            rbFormatoFechaMesConLetra.setChecked(false);
        }
        else if(formatoNumerico.equals(FORMATO_FECHA_YYYYMMDD)){
            rbFormatoFechaddMMyyyy.setChecked(false);
            rbFormatoFechaMMDDyyyy.setChecked(false);
            rbFormatoFechayyyyMMDD.setChecked(true);
            rbFormatoFechayyyyDDMM.setChecked(false);
            rbFormatoFechaMesConLetra.setChecked(false);
        }
        else if(formatoNumerico.equals(FORMATO_FECHA_MES_CON_LETRA)){
            rbFormatoFechaddMMyyyy.setChecked(false);
            rbFormatoFechaMMDDyyyy.setChecked(false);
            rbFormatoFechayyyyMMDD.setChecked(false);
            rbFormatoFechayyyyDDMM.setChecked(false);
            rbFormatoFechaMesConLetra.setChecked(true);
        }
    }

    /**
     * Makes the section visible, measures its full height, then animates its height from 0 to that
     * value and turns the arrow. For example, content that measures 300 pixels grows from 0 to 300
     * over the animator's default duration. Any exception stops the remaining steps and is
     * dropped.
     */
    private void expandLayout(final RelativeLayout layout_contenido, ImageView img){
        try {
            layout_contenido.setVisibility(View.VISIBLE);
            // UNSPECIFIED specs let the layout report its natural size regardless of its current
            // height parameter, including the 0 left by an earlier collapse.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            layout_contenido.measure(widthSpec, heightSpec);

            // The measured height is the animation's end value, so the section opens exactly to
            // its content size.
            ValueAnimator mAnimator = slideAnimator(0, layout_contenido.getMeasuredHeight(), layout_contenido);
            mAnimator.start();

            // The shared rotation is reset so it replays from its start even if another arrow used
            // it last.
            animacionRotate.reset();
            img.startAnimation(animacionRotate);
            // The arrow switches to the collapse icon at once while the rotation plays.
            img.setImageResource(R.drawable.collapse);
        }catch (Exception ex){ }
    }

    /**
     * Animates from the current on-screen height down to 0 and sets GONE only when the animation
     * ends, so the shrink stays visible. The toggle listeners test that GONE state next, and the
     * layout's height parameter stays 0 until the next expand.
     */
    private void collapseLayout(final RelativeLayout layout_contenido, ImageView img){
        try {
            // getHeight gives the laid-out height; if the section has not been laid out yet it is
            // 0, and the animation runs from 0 to 0.
            int finalHeight = layout_contenido.getHeight();

            ValueAnimator mAnimator = slideAnimator(finalHeight, 0, layout_contenido);

            // onAnimationEnd also runs after a cancel, so the section still ends GONE if the
            // animation is cut short.
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    layout_contenido.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            // The listener is added before start so that the end callback cannot be missed.
            mAnimator.start();

            animacionRotate.reset();
            img.startAnimation(animacionRotate);
            // The arrow switches to the expand icon, matching the state the next tap will produce.
            img.setImageResource(R.drawable.expand);
        }catch (Exception ex){ }
    }

    /**
     * Builds an integer animator from start to end that writes each value into the layout's height
     * and reapplies the parameters, so the layout is re-measured on every frame. It is returned
     * unstarted so callers can add listeners before calling start. For example, 300 to 0 sets
     * heights stepping from 300 down to 0.
     */
    private ValueAnimator slideAnimator(int start, int end, final RelativeLayout layout_contenido) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt produces Integer values, so the cast matches the animator built above.
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layout_contenido.getLayoutParams();
                layoutParams.height = value;
                // Assigning the height field alone changes nothing on screen; setLayoutParams
                // requests the new layout.
                layout_contenido.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void abrirIntentGaleria(){
        // Started through the activity, so the picked image comes back to the activity's
        // onActivityResult with request code 2222, not to this fragment.
        getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2222);
    }

    /**
     * Saves the on or off flag, then reloads with null so the loader reads the stored value back
     * and updates the detail controls' enabled state.
     */
    private void guardarConfiguracionSombreado(boolean mostrar){
        Preferencias prefs = new Preferencias(getActivity());
        prefs.guardarMostrarSombreado(mostrar);
        cargarConfiguracionSombreado(null);
        ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
    }

    /**
     * Saves the battery-icon flag and notifies with false; the checkbox already shows the change,
     * so nothing here is reloaded.
     */
    private void guardarConfiguracionMostrarIconoBateriaReloj(boolean mostrar){
        Preferencias prefs = new Preferencias(getActivity());
        prefs.guardarMostrarIconoBateriaReloj(mostrar);
        ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
    }

    /**
     * Stores the picked colour, then paints the swatch and updates the static colorSeleccionado,
     * so all three agree.
     */
    private void guardarConfiguracionColor(int color){
        Preferencias prefs = new Preferencias(getActivity());
        prefs.guardarColorTexto(color);
        txtColorSeleccionado.setBackgroundColor(color);
        colorSeleccionado = color;
        ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
    }

    /**
     * Resolves the drawable by name at runtime, decodes it downsampled, and hands the bitmap to
     * the activity's guardarAssetFondo; it does not call enviarMensajeReloj. getIdentifier returns
     * 0 when no drawable has the name. Any exception is caught and dropped, and nothing reaches
     * the activity.
     */
    private void guardarFondoEnReloj(String nombreRecursoFondo){
        try {
            int idRecurso = getResources().getIdentifier(nombreRecursoFondo, "drawable", getActivity().getPackageName());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds are read first, so the sample size for a 500 by 500 target uses them.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), idRecurso, options);
            // BitmapFactory uses inSampleSize as a power-of-two divisor on each side; a value of 4
            // decodes a 2000 by 2000 image as 500 by 500.
            options.inSampleSize = Constantes.calculateInSampleSize(options, 500, 500);
            // With bounds-only mode off, the second decode returns a bitmap instead of null.
            options.inJustDecodeBounds = false;
            Bitmap bmObtenido = BitmapFactory.decodeResource(getResources(), idRecurso, options);
            ((MainActivity)getActivity()).guardarAssetFondo(bmObtenido);
        }catch (Exception ex){
        }
    }

    /**
     * Reads the stored size, changes it by one, writes it back, updates the label and notifies.
     * The guard lets plus always run but blocks minus at 0: a stored 0 with minus does nothing, so
     * -1 is never stored from 0. A stored 5 with minus gives 4, and a stored 0 with plus gives 1.
     * Every cambiarTamano method repeats this guard.
     */
    private void cambiarTamanoImagenClima(boolean sumar) {
        Preferencias prefs = new Preferencias(getActivity());
        int tamImagenClima = prefs.obtenerTamImagenClima();
        if(tamImagenClima != 0 || sumar){
            if(sumar)
                tamImagenClima++;
            else
                tamImagenClima--;

            // The label is set from the value just written, so the screen and storage agree
            // without a reload.
            prefs.guardaTamImagenClima(tamImagenClima);
            txtTamIconoClima.setText(tamImagenClima+"");
            ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
        }
    }

    /**
     * Same read, step by one and write cycle as cambiarTamanoImagenClima, applied to the
     * battery-level size and its label.
     */
    private void cambiarTamanoNivelBateria(boolean sumar) {
        Preferencias prefs = new Preferencias(getActivity());
        int tamNivelBateria = prefs.obtenerTamNivelBateria();
        if(tamNivelBateria != 0 || sumar){
            if(sumar)
                tamNivelBateria++;
            else
                tamNivelBateria--;

            prefs.guardaTamNivelBateria(tamNivelBateria);
            txtTamNivelBateria.setText(tamNivelBateria+"");
            ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
        }
    }

    /**
     * Same step-by-one cycle, applied to the day-number size and its label.
     */
    private void cambiarTamanoNumeroDia(boolean sumar) {
        Preferencias prefs = new Preferencias(getActivity());
        int tamNumeroDia = prefs.obtenerTamNumeroDia();
        if(tamNumeroDia != 0 || sumar){
            if(sumar)
                tamNumeroDia++;
            else
                tamNumeroDia--;

            prefs.guardaTamNumeroDia(tamNumeroDia);
            txtTamNumeroDia.setText(tamNumeroDia+"");
            ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
        }
    }

    /**
     * Same step-by-one cycle, applied to the weekday text size and its label.
     */
    private void cambiarTamanoDiaSemana(boolean sumar) {
        Preferencias prefs = new Preferencias(getActivity());
        int tam = prefs.obtenerTamDiaTexto();
        if(tam != 0 || sumar){
            if(sumar)
                tam++;
            else
                tam--;

            prefs.guardaTamDiaTexto(tam);
            txtTamDiaSemana.setText(tam+"");
            ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
        }
    }

    /**
     * Same step-by-one cycle, applied to the temperature size and its label.
     */
    private void cambiarTamanoTemperatura(boolean sumar) {
        Preferencias prefs = new Preferencias(getActivity());
        int tam = prefs.obtenerTamTemperatura();
        if(tam != 0 || sumar){
            if(sumar)
                tam++;
            else
                tam--;

            prefs.guardaTamTemperatura(tam);
            txtTamTemp.setText(tam+"");
            ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
        }
    }

    /**
     * Same step-by-one cycle, applied to the hour size and its label.
     */
    private void cambiarTamanoHora(boolean sumar) {
        Preferencias prefs = new Preferencias(getActivity());
        int tam = prefs.obtenerTamHora();
        if(tam != 0 || sumar){
            if(sumar)
                tam++;
            else
                tam--;

            prefs.guardaTamHora(tam);
            txtTamHora.setText(tam+"");
            ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
        }
    }

    /**
     * Writes both radios so exactly one is checked whichever was clicked, then saves the boolean
     * and notifies. Any exception skips the remaining steps.
     */
    private void guardarClimaSleepEnColor(boolean color){
        try {
            rbClimaColor.setChecked(color);
            rbClimaBN.setChecked(!color);

            Preferencias prefs = new Preferencias(getActivity());
            prefs.guardarMostrarClimaEnColorEnSleep(color);
            ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
        }catch (Exception e){}
    }

    /**
     * Enables the colour pair only while weather is shown in sleep mode. This handler runs only
     * when the checkbox is clickable, which cargarVersionPRO limits to the paid flag.
     */
    private void guardarClimaModoSleep(boolean mostrar){
        try {
            rbClimaBN.setEnabled(mostrar);
            rbClimaColor.setEnabled(mostrar);

            Preferencias prefs = new Preferencias(getActivity());
            prefs.guardarMostrarClimaEnSleep(mostrar);
            ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
        }catch (Exception e){}
    }

    /**
     * Saves the battery sleep flag and notifies; no other controls depend on it.
     */
    private void guardarBateriaModoSleep(boolean mostrar){
        try {
            Preferencias prefs = new Preferencias(getActivity());
            prefs.guardarMostrarBateriaEnSleep(mostrar);
            ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
        }catch (Exception e){}
    }

    /**
     * Saves the date sleep flag and notifies; no other controls depend on it.
     */
    private void guardarFechaModoSleep(boolean mostrar){
        try {
            Preferencias prefs = new Preferencias(getActivity());
            prefs.guardarMostrarFechaEnSleep(mostrar);
            ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
        }catch (Exception e){}
    }

    /**
     * Saves the hour sleep flag and notifies; no other controls depend on it.
     */
    private void guardarHoraModoSleep(boolean mostrar){
        try {
            Preferencias prefs = new Preferencias(getActivity());
            prefs.guardarMostrarHoraEnSleep(mostrar);
            ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
        }catch (Exception e){}
    }

    /**
     * Stores the chosen pattern as given; from this screen that is always one of the three hour
     * constants.
     */
    private void guardarFormatoHora(String formatoHora){
        try {
            Preferencias prefs = new Preferencias(getActivity());
            prefs.guardarFormatoHora(formatoHora);
            ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
        }catch (Exception e){}
    }

    /**
     * Saves the position and notifies, then re-marks the four radios so image taps and radio taps
     * show the same selection. If saving throws, the radios stay as they were.
     */
    private void guardarConfiguracionPosicion(int tema){
        try {
            Preferencias prefs = new Preferencias(getActivity());
            prefs.guardarPosicionReloj(tema);
            ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
            // Needed for image taps, which do not check a radio themselves; without it, the
            // previously checked radio would still show.
            marcarRadioButtonPosicion(tema);
        }catch (Exception e){}
    }

    /**
     * Saves the font number, 1 to 14, and notifies with true.
     */
    private void guardarConfiguracionLetra(int tipoLetra){
        try {
            Preferencias prefs = new Preferencias(getActivity());
            prefs.guardarTipoLetra(tipoLetra);
            ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
        }catch (Exception e){}
    }

    /**
     * Saves the flag computed by the two background radio handlers and notifies with true.
     */
    private void guardarConfiguracionFondoDinamico(boolean fondoDinamico){
        Preferencias prefs = new Preferencias(getActivity());
        prefs.guardarFondoDinamico(fondoDinamico);
        ((MainActivity) getActivity()).enviarMensajeReloj("PATH_AJUSTES", true);
    }

    /**
     * Same step-by-one cycle, applied to the forecast icon size and its label.
     */
    private void cambiarTamanoImagenForecast(boolean sumar) {
        Preferencias prefs = new Preferencias(getActivity());
        int tamImagenForecast = prefs.obtenerTamImagenForecast();
        if(tamImagenForecast != 0 || sumar){
            if(sumar)
                tamImagenForecast++;
            else
                tamImagenForecast--;

            prefs.guardaTamImagenForecast(tamImagenForecast);
            txtTamIconoForecast.setText(tamImagenForecast+"");
            ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
        }
    }

    /**
     * Same step-by-one cycle, applied to the forecast text size and its label.
     */
    private void cambiarTamanoTextoForecast(boolean sumar) {
        Preferencias prefs = new Preferencias(getActivity());
        int tamTextoForecast = prefs.obtenerTamTextoForecast();
        if(tamTextoForecast != 0 || sumar){
            if(sumar)
                tamTextoForecast++;
            else
                tamTextoForecast--;

            prefs.guardaTamTextoForecast(tamTextoForecast);
            txtTamTextoForecast.setText(tamTextoForecast+"");
            ((MainActivity)getActivity()).enviarMensajeReloj("PATH_AJUSTES", false);
        }
    }
}
