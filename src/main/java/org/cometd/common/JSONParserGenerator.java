/*
 * Turns mutable messages, either one or an array, into JSON text, and parses a stream, reader or
 * string into a message array, throwing ParseException on failure.
 */
package org.cometd.common;

import java.io.InputStream;
import java.io.Reader;
import java.text.ParseException;

import org.cometd.bayeux.Message;

interface JSONParserGenerator<T extends Message.Mutable>
{
    String generate(T message);

    String generate(T[] messages);

    T[] parse(InputStream stream) throws ParseException;

    T[] parse(Reader reader) throws ParseException;

    T[] parse(String string) throws ParseException;
}
