package ch.fendenix.tax.common.presentation.cd.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

/**
 * Hilfsklasse fuer Swt Browsers die es erlaben bestimmte HTML-URLs nicht im Browser sondern von uns in der RCP zu
 * behandeln
 * 
 */
public final class BrowserUtil
{

    /**
     * One listener instance is shared by all browsers, so it must hold no per-browser state; each
     * browser removes it on dispose.
     */
    private static final MyLocationListener locListener = new MyLocationListener();

    /**
     * This registry is shared by all browsers. Keys are compared with the full location after a
     * trailing "?" is cut off, and registering the same URL again replaces the earlier action.
     */
    private static final Map actions = new HashMap();

    private BrowserUtil()
    {
        // Nur statische Methoden
    }

    /**
     * Zum registrieren einer Action fuer einen bestimmten A-HREF.
     * 
     * @param url AHref der geachted werden soll
     * @param action Action-Implementation die ausgefuehrt werden soll wenn der Link vom Benutzer gecklickt wird
     */
    public static void registerBrowserAction(String url, Action action)
    {
        actions.put(url, action);
    }

    /**
     * Erzeugt einen Browser
     * 
     * @param parent Parent fuer Browser
     * @return erzeugter Browser
     * @throws BrowserNotSupportedException wenn Browser nicht erzeugt werden kann
     */
    public static Browser createBrowser(Composite parent) throws BrowserNotSupportedException
    {
        return createBrowser(parent, SWT.NONE);
    }

    private static Browser createBrowser(Composite parent, int style) throws BrowserNotSupportedException
    {
        try
        {
            final Browser browser = new Browser(parent, style);
            browser.addLocationListener(locListener);
            browser.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent ev)
                {
                    browser.removeLocationListener(locListener);
                    if (OsSupport.isMacOs())
                    {
                        try
                        {
                            // Auf dem Mac den Browser beim Dispose zusaetzlich verkleinern und verstecken
                            browser.setSize(0, 0);
                            browser.setVisible(false);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return browser;
        }
        catch (SWTError e)
        {
            // The SWTError is turned into a checked exception so that callers must decide how to
            // do without a browser.
            throw new BrowserNotSupportedException("browser initialization failed", e);
        }
    }

    /**
     * Erzeugt einen Browser mit dem gegebenen Stil.
     *
     * @param parent Parent fuer Browser
     * @param style SWT-Stil des Browsers
     * @param javascriptEnabled ob die Seiten JavaScript ausfuehren duerfen
     * @return erzeugter Browser
     */
    public static Browser createBrowser(Composite parent, int style, boolean javascriptEnabled)
    {
        try
        {
            Browser browser = createBrowser(parent, style);
            browser.setJavascriptEnabled(javascriptEnabled);
            return browser;
        }
        catch (BrowserNotSupportedException e)
        {
            // This overload rethrows the failure unchecked, so its callers do not declare
            // BrowserNotSupportedException.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Oeffnet URL in einem anderem Browser
     * 
     * @param url URL die ueffnet werden soll
     * @return ob der Aufruf funktioniert hat
     */
    public static boolean openInWebbrowser(String url)
    {
        return Program.launch(url);
    }

    /**
     * Oeffnet die URI im Browser des Systems, wie openInWebbrowser.
     */
    public static boolean launchURI(String uri)
    {
        return openInWebbrowser(uri);
    }

    /**
     * Internal IMplementation welche das Handling der Actions tut
     */
    private static class MyLocationListener implements LocationListener
    {
        public void changing(LocationEvent ev)
        {
            String loc = ev.location;
            // Cuts one trailing "?" so "x?" matches a registered "x". Math.max keeps at least one
            // character, so a location of just "?" stays "?".
            if (loc.endsWith("?"))
                loc = loc.substring(0, Math.max(1, loc.length() - 1));
            // Registered actions are checked before the http check. Setting doit to false stops
            // the embedded browser from navigating.
            if (actions.containsKey(loc))
            {
                Action action = (Action) actions.get(loc);
                action.run();
                ev.doit = false;
            }
            else if (loc.startsWith("https://") || loc.startsWith("http://"))
            {
                openInWebbrowser(loc);
                ev.doit = false;
            }
        }

        public void changed(LocationEvent ev)
        {
        }
    }
}
