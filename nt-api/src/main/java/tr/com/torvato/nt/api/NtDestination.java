package tr.com.torvato.nt.api;

import com.fasterxml.jackson.annotation.JsonInclude;

import tr.com.torvato.tms.session.Destination;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NtDestination implements Destination {

    private final String prefix;
    private final String identifier;

    @SuppressWarnings("unused")
    private NtDestination() {
        this(null, null);
    }

    /**
     * Creates a new {@code {@linkplain NtDestination}} object with the given identifier and no prefix.
     *
     * @param identifier Unique dedication string
     */
    public NtDestination(String identifier) {
        this(null, identifier);
    }

    /**
     * Creates a new {@code {@linkplain NtDestination}} object with the given {@code prefix} and {@code identifier} values.
     */
    public NtDestination(String prefix, String identifier) {
        this.prefix = prefix;
        this.identifier = identifier;
    }

    /**
     * Same text as toString, i.e. the prefix and identifier joined.
     */
    public String getPath() {
        return toString();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public String toString() {
        // A null or empty prefix yields the identifier alone. A '/' is added only when the prefix
        // lacks one, so "topic" or "topic/" with "news" both give "topic/news".
        StringBuilder builder = new StringBuilder();
        if (prefix != null) {
            builder.append(prefix);
            final int length = prefix.length();
            if (length > 0 && prefix.charAt(length - 1) != '/') {
                builder.append('/');
            }
        }
        // StringBuilder appends a null identifier as the text "null".
        builder.append(identifier);
        return builder.toString();
    }

}
