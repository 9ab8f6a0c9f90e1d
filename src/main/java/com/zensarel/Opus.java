/*
 * Keeps Concentus Opus decoders in a static map keyed by long handles, so callers only pass
 * numbers around. decoder_create builds a decoder and hands out the next handle.
 * decoder_get_nb_samples and decode look the handle up and return BAD_ARG when it is unknown.
 * decoder_destroy drops the handle, after which every call with it returns BAD_ARG. All four
 * methods are static synchronized, so they lock on the Opus class while they touch the map and the
 * counter.
 */
package com.zensarel;

import java.util.HashMap;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusPacketInfo;

/**
 * Opus decoding through Concentus, behind numeric decoder handles. decoder_create returns 0 when it
 * fails; the other calls return negative Opus error codes.
 */
public class Opus {
    // OPUS_BAD_ARG, returned for an unknown handle
    public static final int BAD_ARG = -1;
    // OPUS_INVALID_PACKET, returned when Concentus can't decode a packet
    public static final int INVALID_PACKET = -4;

    public static final HashMap<Long, OpusDecoder> decoders = new HashMap<>();
    /**
     * Starts at 1 and only grows, so 0 is never issued and can signal failure, and a destroyed
     * handle is never handed out again.
     */
    public static long nextHandle = 1L;

    /**
     * Returns the handle of a new decoder for sampleRate (8000, 12000, 16000, 24000 or 48000) and
     * channels (1 or 2), or 0 when Concentus refuses them.
     */
    public static synchronized long decoder_create(int sampleRate, int channels) {
        try {
            OpusDecoder decoder = new OpusDecoder(sampleRate, channels);
            // The counter advances only after the constructor succeeds, so a refused rate or
            // channel count uses up no handle.
            long handle = nextHandle++;
            decoders.put(handle, decoder);
            return handle;
        } catch (OpusException | IllegalArgumentException e) {
            return 0L;
        }
    }

    /**
     * The number of samples per channel the packet at data[offset..offset+length) decodes to, or a
     * negative error code.
     */
    public static synchronized int decoder_get_nb_samples(long decoder, byte[] data, int offset, int length) {
        OpusDecoder opusDecoder = decoders.get(decoder);
        if (opusDecoder == null) {
            return BAD_ARG;
        }
        return OpusPacketInfo.getNumSamples(opusDecoder, data, offset, length);
    }

    /**
     * Decodes one packet into pcm as 16-bit little-endian samples, written from pcmOffset. frameSize
     * is the room in samples per channel; decodeFec 1 decodes the forward error correction data.
     * Returns the samples decoded per channel, or a negative error code.
     */
    public static synchronized int decode(long decoder, byte[] data, int offset, int length, byte[] pcm, int pcmOffset, int frameSize, int decodeFec) {
        OpusDecoder opusDecoder = decoders.get(decoder);
        if (opusDecoder == null) {
            return BAD_ARG;
        }
        try {
            // Any non-zero decodeFec turns FEC on; every decoding failure, whatever its cause,
            // comes back as INVALID_PACKET.
            return opusDecoder.decode(data, offset, length, pcm, pcmOffset, frameSize, decodeFec != 0);
        } catch (OpusException | IllegalArgumentException e) {
            return INVALID_PACKET;
        }
    }

    /** Frees the decoder behind the handle; the handle is unknown afterwards. */
    public static synchronized void decoder_destroy(long decoder) {
        decoders.remove(decoder);
    }
}
