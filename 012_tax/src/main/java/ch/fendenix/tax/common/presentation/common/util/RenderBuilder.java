/*
 * Collects an ordered, duplicate-free set of render element names and turns it into a Render
 * through build(). Comma-separated strings are split by RENDER_SPLITTER, and each token is
 * trimmed, with blank tokens dropped, before it is stored. The default template comes from the
 * application configuration. A builder is mutable, and its append methods return the same instance
 * so calls can be chained before build().
 */
package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RenderBuilder implements Serializable, Comparable<RenderBuilder>, Cloneable {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LoggerFactory.getLogger(ch.fendenix.tax.common.presentation.common.util.RenderBuilder.class);

	/**
	 * Matches a comma together with any whitespace around it. Whitespace at the ends of the whole
	 * string is removed later by cleanupElement. This field must stay above TEMPLATE_DEFAULT,
	 * because parse uses it while that field is initialized.
	 */
	private static final Pattern RENDER_SPLITTER = Pattern.compile("\\s*,\\s*");
	/**
	 * Static fields initialize in textual order. If this line moved below the next two, they would
	 * parse null and end up empty.
	 */
	private static final String DEFAULT_RENDER_STRING = ApplicationConfig.getInstance().getDefaultRenderString();
	private static final RenderBuilder TEMPLATE_DEFAULT = RenderBuilder.create(DEFAULT_RENDER_STRING);
	public static final Render DEFAULT_RENDER = RenderBuilder.create(DEFAULT_RENDER_STRING).build();

	/*
	 * LinkedHashSet: no duplicate entries, insertion order is kept.
	 */
	private final LinkedHashSet<String> renderElements = new LinkedHashSet<>();

	public static RenderBuilder createDefault() {
		// Copies the template's elements into a new builder, so later changes to the result never
		// reach the shared template.
		return new RenderBuilder(TEMPLATE_DEFAULT.renderElements);
	}
	public static RenderBuilder createAll() {
		return RenderBuilder.create(Render.ALL);
	}

	public static RenderBuilder createSelf() {
		return RenderBuilder.create();
	}

	public static RenderBuilder create(@Nullable Collection<String> render) {
		return new RenderBuilder(render);
	}

	/**
	 * Each string may hold several comma-separated elements. For example, create("a, b", "b ,c")
	 * yields a, b, c: the repeated b is dropped and keeps its first position. A null array gives
	 * an empty builder.
	 */
	public static RenderBuilder create(@Nullable String ... elements) {
		final RenderBuilder builder = new RenderBuilder();
		if (elements != null) {
			for (String entry : elements) {
				final RenderBuilder b = RenderBuilder.parse(entry);
				builder.append(b);
			}
		}
		return builder;
	}

	public static RenderBuilder create(@Nullable final Render render) {
		if (render == null) {
			return new RenderBuilder();
		}
		return new RenderBuilder(render.asUnmodifiableSet());
	}

	/**
	 * Entries are added as given, without trimming and without dropping blanks.
	 */
	private RenderBuilder(@Nullable Collection<String> normalizedEntries) {
		if (normalizedEntries != null) {
			renderElements.addAll(normalizedEntries);
		}
	}

	private RenderBuilder() {
	}

	private static RenderBuilder parse(@Nullable final String renderString) {
		final RenderBuilder render = new RenderBuilder();
		if (renderString != null && !renderString.isEmpty()) {
			// For example, " x ,, y" splits into " x", "" and "y". appendInternal then trims " x"
			// and drops the empty token.
			final String[] tokens = RENDER_SPLITTER.split(renderString);
			for (String token : tokens) {
				render.appendInternal(token);
			}
		}
		return render;
	}

	@SuppressWarnings("null") // StringUtils.join(...) is not annotated @Nonnull
	@Override
	@Nonnull
	public String toString() {
		final String render = StringUtils.join(renderElements, ",");
		if (!LOG.isDebugEnabled()) {
			LOG.error("RenderBuilder.toString should never be called explicitly "
					+ "except in a debugging environment. Please use the render from build() instead! {}",
					render);
		}
		return render;
	}
	
	public Render build() {
		return new Render(renderElements);
	}

	public String asString() {
		return new Render(this.renderElements).toString();
	}

	private static @Nullable String cleanupElement(@Nullable final String element) {
		if (element == null) {
			return null;
		}
		final String cleanEntry = element.trim(); 
		return cleanEntry.isEmpty() ? null : cleanEntry;
	}

	/**
	 * Null or blank input is skipped, and this is returned so callers can chain.
	 */
	private @Nonnull RenderBuilder appendInternal(@Nullable String render) {
		final String entry = cleanupElement(render);
		if (entry != null) {
			renderElements.add(entry);
		}
		return this;
	}

	public @Nonnull RenderBuilder append(@Nullable String... render) {
		if (render != null) {
			for(String renderString : render) {
				appendAll(parse(renderString).asUnmodifiableSet());
			}
		}		
		return this;
	}

	public @Nonnull RenderBuilder append(@Nullable RenderBuilder render) {
		if (render != null) {
			renderElements.addAll(render.renderElements);
		}
		return this;
	}

	public @Nonnull RenderBuilder append(@Nullable final Render render) {
		if (render != null) {
			renderElements.addAll(render.asUnmodifiableSet());
		}
		return this;
	}

	public @Nonnull RenderBuilder appendAll(@Nullable Collection<String> c) {
		if  (c!= null) {
			for (String elem : c) {
				appendInternal(elem);
			}
		}
		return this;
	}

	public @Nonnull Set<String> asUnmodifiableSet() {
		return Collections.unmodifiableSet(this.renderElements);
	}

	@Override
	public int compareTo(@Nonnull RenderBuilder other) {
		return this.toString().compareTo(other.toString());
	}

	@Override
	public int hashCode() {
		return renderElements.hashCode();
	}

	@Override
	public boolean equals(@Nullable Object other) {
		if (!(other instanceof RenderBuilder)) {
			return false;
		}
		// Set equality ignores order, so builders holding a,b and b,a are equal and have the same
		// hash code.
		return this.renderElements.equals(((RenderBuilder) other).renderElements);
	}

	public int size() {
		return this.renderElements.size();
	}

	@Override
	@Nonnull
	protected RenderBuilder clone() throws CloneNotSupportedException {
		super.clone();
		// The result has its own copy of the elements, so appending to or clearing either builder
		// leaves the other unchanged.
		return new RenderBuilder(this.renderElements);
	}

	public boolean isEmpty() {
		return this.renderElements.isEmpty();
	}

	public boolean contains(@Nullable String oneEntry) {
		if (oneEntry == null) {
			return false;
		}
		// The argument is cleaned the same way stored entries were. A blank argument becomes null,
		// which is never stored, so the result is false.
		return this.renderElements.contains(RenderBuilder.cleanupElement(oneEntry));
	}

	public void clear() {
		this.renderElements.clear();
	}
}
