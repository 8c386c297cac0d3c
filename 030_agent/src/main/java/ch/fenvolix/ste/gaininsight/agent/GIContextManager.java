package ch.fenvolix.ste.gaininsight.agent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

/**
 * Can start and stop contexts.
 * 
 * A {@link GIProcessor} can be registered in the static context.
 * 
 * 
 */
public class GIContextManager {

	private static final Map<String, String> EMPTY_VALUES = Collections.emptyMap();

	/**
	 * The field is volatile and is replaced as a whole on register and unregister. A caller always
	 * uses one consistent processor snapshot, never a half-updated one.
	 */
	private static volatile MultiplexingSafeGIProcessor sProcessor = new MultiplexingSafeGIProcessor(
			new LinkedList<GIProcessor>());

	/**
	 * Starts a new context of the specified type.
	 * 
	 * @param pType
	 *            The type of the context
	 * @return The ID of the new context. This ID is needed to stop the context.
	 */
	public static GIID startContext(String pType) {
		return startContext(pType, EMPTY_VALUES);
	}

	/**
	 * Starts a new context of the specified type with the specified initial values.
	 * 
	 * @param pType
	 *            The type of the context
	 * @param pInitialValues
	 *            The initial values of the context. Can be <code>null</code>
	 * @return The ID of the new context. This ID is needed to stop the context.
	 */
	public static GIID startContext(String pType, Map<String, String> pInitialValues) {

		// Processors are promised a non-null type and non-null values, so nulls are normalised
		// here before dispatch.
		if (pType == null) {
			pType = "unknown";
		}
		if (pInitialValues == null) {
			pInitialValues = EMPTY_VALUES;
		}

		// The ID is the only handle to the context. Later calls that get a null ID return
		// silently, so losing the ID drops all further events for the context.
		GIID id = GIID.generate();
		sProcessor.contextStarted(id, pType, System.currentTimeMillis(), pInitialValues);
		return id;
	}

	/**
	 * Sets a value on the specified context.
	 * 
	 * @param pContext
	 * @param pKey
	 * @param pValue
	 */
	public static void setValueOnContext(GIID pContext, String pKey, String pValue) {
		// Collections.singletonMap accepts a null key or a null value, and that pair is forwarded
		// unchanged.
		Map<String, String> map = Collections.singletonMap(pKey, pValue);
		setValuesOnContext(pContext, map);
	}

	/**
	 * Sets some values on the specified context.
	 * 
	 * @param pValuesToChange
	 *            The values to change
	 * @param pContext
	 *            The context ID
	 */
	public static void setValuesOnContext(GIID pContext, Map<String, String> pValuesToChange) {
		// A null context or a null map is ignored without an event, which keeps the GIProcessor
		// "never null" contract.
		if (pContext == null || pValuesToChange == null) {
			return;
		}

		sProcessor.contextModified(pContext, System.currentTimeMillis(), pValuesToChange);
	}

	/**
	 * Stops the specified context.
	 * 
	 * @param pContext
	 *            The context to stop
	 */
	public static void stopContext(GIID pContext) {
		stopContext(pContext, EMPTY_VALUES);
	}

	/**
	 * Stops the specified context.
	 * 
	 * @param pContext
	 *            The context to stop
	 * @param pValuesToChange
	 *            The values to change before stopping
	 */
	public static void stopContext(GIID pContext, Map<String, String> pValuesToChange) {
		if (pContext == null) {
			return;
		}

		if (pValuesToChange == null) {
			pValuesToChange = EMPTY_VALUES;
		}

		sProcessor.contextEnded(pContext, System.currentTimeMillis(), pValuesToChange);
	}

	/**
	 * Registers the specified {@link GIProcessor} in the default dispatcher.
	 * 
	 * @param pProcessor
	 *            the {@link GIProcessor} to register
	 */
	public static void registerProcessor(final GIProcessor pProcessor) {
		// This is read-modify-write without a lock. Concurrent register or unregister calls can
		// lose an update.
		sProcessor = sProcessor.addProcessor(pProcessor);
	}

	/**
	 * Unregisters the specified {@link GIProcessor} if it was registered before.
	 * 
	 * @param pProcessor
	 *            the {@link GIProcessor} to unregister
	 */
	public static void unregisterProcessor(final GIProcessor pProcessor) {
		sProcessor = sProcessor.removeProcessor(pProcessor);
	}

	/**
	 * Returns the static {@link MultiplexingSafeGIProcessor}.
	 * 
	 * @return the static {@link MultiplexingSafeGIProcessor}
	 */
	protected static MultiplexingSafeGIProcessor getDefaultProcessor() {
		return sProcessor;
	}
}
