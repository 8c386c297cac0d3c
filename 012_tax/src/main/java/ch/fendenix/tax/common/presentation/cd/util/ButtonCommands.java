package ch.fendenix.tax.common.presentation.cd.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hilfsklasse fuer das zur verfuegung stellen von ButtonCommandden
 * 
 */
public class ButtonCommands
{

    /**
     * Shared across the whole application and keyed by name; HashMap also accepts a null name.
     */
    private static Map buttonCommands = new HashMap();

    private ButtonCommands()
    {
        // Nur statische methoden
    }

    /**
     * Tragt ein ButtonCommands mit dem bereitgestellten Name ein
     * 
     * @param name mit wem das ButtonCommands registriert werden soll
     * @param command ButtoCommand-Implementation welche den Inhalt bestimmt
     */
    public static void register(String name, ButtonCommand command)
    {
        register(name, command, true);
    }

    /**
     * Tragt ein ButtonCommands mit dem bereitgestellten Name ein
     * 
     * @param name mit wem das ButtonCommands registriert werden soll
     * @param command ButtoCommand-Implementation welche den Inhalt bestimmt
     * @param replace ob ein vorhandenes Command ersetzt werden soll
     */
    public static void register(String name, ButtonCommand command, boolean replace)
    {
        // With replace false the first registration wins, even when the stored command is null.
        if (buttonCommands.containsKey(name) && !replace)
        {
            return;
        }
        buttonCommands.put(name, command);
    }

    /**
     * Holt ein ButtonCommands anhand des eingetragenen Namen
     * 
     * @param name mit welchem Name das Command eingetragen wurde
     * @return Command fuer Namen, oder null wenn keins vorhanden ist
     */
    public static ButtonCommand get(String name)
    {
        return (ButtonCommand) buttonCommands.get(name);
    }

}
