package tr.com.torvato.nt.api;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import tr.com.torvato.tms.util.ObjectMapperBuilder;

/**
 * Reads a frame written by NtMessageEncoder back into an NtMessage.
 */
public class NtMessageDecoder {

    private final ObjectMapper mapper = new ObjectMapperBuilder().build();

    /**
     * Layout: the command line, then "key:value" lines, a blank line, the JSON body if any, and a
     * NUL terminator. A frame with no body gives a message with a null text.
     */
    public NtMessage decode(String frame) {
        int headerEnd = frame.indexOf("\n\n");
        String[] lines = frame.substring(0, headerEnd).split("\n");
        String body = frame.substring(headerEnd + 2);
        int end = body.indexOf('\000');
        if (end >= 0) {
            body = body.substring(0, end);
        }
        NtMessage message;
        if (body.isEmpty()) {
            message = new NtMessage();
        }
        else {
            try {
                message = mapper.readValue(body, NtMessage.class);
            }
            catch (IOException e) {
                throw new IllegalStateException("Cannot read json.", e);
            }
        }
        message.setCommand(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            message.setHeaderProperty(lines[i].substring(0, colon), lines[i].substring(colon + 1));
        }
        return message;
    }

}
