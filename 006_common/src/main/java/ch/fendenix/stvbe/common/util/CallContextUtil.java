package ch.fendenix.stvbe.common.util;

import ch.fendenix.stvbe.common.transfer.callctx.CallContext;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Diese Klasse haelt den aktuellen CallContext pro Thread, damit er nicht
 * in den Parameterlisten der Methoden uebergeben werden muss. Er wird dort
 * abgefragt, wo er benoetigt wird, und auf der Serverseite direkt gesetzt.
 * 
 * Die Provider (die sich um das Uebergeben der Daten ueber RMI und JMS kuemmern) muessen
 * deshalb dieses Handling koennen und korrekt implementiert sein. Sie rufen vor dem Aufruf
 * der Dienst-Methode deshalb die Methode setCurrentCtx auf und setzen den richtigen
 * Kontext.
 */
public class CallContextUtil {

	private static final Log log = LogFactory.getLog(CallContextUtil.class);

	// der eigentliche Kontext
	private static ThreadLocal<CallContext> threadLocal = new ThreadLocal<CallContext>() {
		 @Override
		 protected synchronized CallContext initialValue() {
             return null;
         }
	};

	// JAXB Context
	private static JAXBContext lazyInitializedJaxbContext;

	/**
	 * The context is built once from the CallContext package. The check is unsynchronized, so
	 * concurrent first calls may each build a context, and only the last one is kept.
	 */
	private static JAXBContext getJaxContext() {
		if (lazyInitializedJaxbContext == null) {
			try {
				lazyInitializedJaxbContext = JAXBContext.newInstance(CallContext.class.getPackage().getName(), CallContext.class.getClassLoader());
			} catch (JAXBException e) {
				throw new RuntimeException("JAXBContext kann nicht initialisiert werden",e);
			}
		}
		return lazyInitializedJaxbContext;
	}

	/**
	 * Es kann sein, dass ein <code>null</code> Wert zurueckgeben wird.
	 * Dies ist aber nur dann der Fall, wenn der CallContext nicht
	 * gesetzt wurde
	 */
	public static CallContext getCurrentCtx() {
		return threadLocal.get();
	}

	public static void setCurrentCtx(CallContext ctx) {
		threadLocal.set(ctx);
	}

	/**
	 * Liefert die Sprache aus dem CallContext. Ist kein CallContext gesetzt oder die
	 * Sprache leer, wird die Default Sprache deutsch zurueckgegeben.
	 */
	public static String getCurrentCtxLanguage() {
		return getCurrentCtxLanguage(Locale.GERMAN.getLanguage());
	}

	public static String getCurrentCtxLanguage(final String def) {
		CallContext ctx = getCurrentCtx();
		if (ctx == null) {
			log.warn("Kein aktueller CallContext gefunden. Gebe default Sprache zurueck");
			return def;
		}
		String lang = ctx.getLanguage();
		// A blank or whitespace-only language counts as missing, just like null.
		if (lang == null || ctx.getLanguage().trim().length() == 0) {
			log.warn("Aktueller CallContext enthaelt keine Sprache. Gebe default Sprache zurueck");
			return def;
		}
		return lang;
	}

	/**
	 * Generiert den String fuer den aktuellen Call Context. Ist kein Call Context gesetzt, wird ein leerer String zurueckgegeben.
	 */
	public static String getCurrentCtxAsString() {
		CallContext ctx = getCurrentCtx();
		if (ctx == null) {
			return "";
		}
		return toXmlString(ctx);
	}
	
	//	===============================================
	//	==== Marshall / Unmarshall der Daten
	//	===============================================
	
	public static CallContext fromXmlSource(Source source) {
		if (source == null) {
			throw new IllegalArgumentException("XML Source darf nicht null sein");
		}
		try {
			// Marshaller and Unmarshaller are created per call because JAXB only shares the
			// JAXBContext itself across threads.
			return (CallContext) getJaxContext().createUnmarshaller().unmarshal(source);
		} catch (JAXBException e) {
			throw new RuntimeException("Call Context kann nicht aus XML generiert werden",e);
		}
	}

	public static CallContext fromXmlString(String xml) {
		if (xml == null) {
			throw new IllegalArgumentException("XML String darf nicht null sein");
		}
		try {
			return (CallContext) getJaxContext().createUnmarshaller().unmarshal(new StringReader(xml));
		} catch (JAXBException e) {
			throw new RuntimeException("Call Context kann nicht aus XML generiert werden",e);
		}
	}

	public static String toXmlString(CallContext ctx) {
		if (ctx == null) {
			throw new IllegalArgumentException("CallContext darf nicht null sein");
		}
		try {
			StringWriter sw = new StringWriter();
			Marshaller m = getJaxContext().createMarshaller();
			// JAXB_FRAGMENT suppresses the XML declaration, so the string can be embedded into
			// other XML; output is unformatted, a single line.
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			m.marshal(ctx, sw);
			return sw.toString();
		} catch (JAXBException e) {
			throw new RuntimeException("Call Context kann nicht aus XML generiert werden",e);
		}
	}

	public static void toXmlResult(CallContext ctx, Result result) {
		if (ctx == null) {
			throw new IllegalArgumentException("CallContext darf nicht null sein");
		}
		if (result == null) {
			throw new IllegalArgumentException("Result darf nicht null sein");
		}
		try {
			getJaxContext().createMarshaller().marshal(ctx, result);
		} catch (JAXBException e) {
			throw new RuntimeException("Call Context kann nicht aus XML generiert werden",e);
		}
	}

	
}
