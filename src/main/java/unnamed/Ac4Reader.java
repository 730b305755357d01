/*
 * Splits a continuous AC-4 elementary stream into frames and hands each one to a TrackOutput.
 * consume drives a three-state machine: state 0 scans for the two-byte sync word, state 1 collects
 * a 16-byte header and parses it into format, frame size and duration, and state 2 copies the rest
 * of the frame before writing sample metadata. Parsing progress is kept in fields, so a frame may
 * span many consume calls. createTracks must run before consume, because output is used as soon as
 * a header is complete.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.media2.exoplayer.external.Format;
import androidx.media2.exoplayer.external.audio.Ac4Util;
import androidx.media2.exoplayer.external.extractor.ExtractorOutput;
import androidx.media2.exoplayer.external.extractor.TrackOutput;
import androidx.media2.exoplayer.external.extractor.ts.ElementaryStreamReader;
import androidx.media2.exoplayer.external.extractor.ts.TsPayloadReader;
import androidx.media2.exoplayer.external.util.ParsableBitArray;
import androidx.media2.exoplayer.external.util.ParsableByteArray;

/**
 * Parses a continuous ac-4 byte stream and extracts individual frames.
 */
public final class Ac4Reader implements ElementaryStreamReader {

  /**
   * Bytes gathered before parsing, with the sync word in the first two.
   */
  private static final int HEADER_SIZE = 16;

  @Nullable
  private final String language;

  // Holds the header bytes.
  private final ParsableBitArray headerBits;
  private final ParsableByteArray headerBuffer;

  private String trackId;
  private TrackOutput output;

  /**
   * 0 means searching for sync, 1 reading the header, 2 reading the frame body.
   */
  private int state = 0;
  /**
   * Bytes of the current frame gathered so far, counted from the sync word, so the count carries
   * on from the header into the body.
   */
  private int bytesRead = 0;

  // Used when parsing the header.
  private boolean foundSync = false;
  private boolean hasCrc = false;
  private Format format;
  private long durationUs;
  /**
   * Total frame size from the header, compared with bytesRead, which already includes the header
   * bytes.
   */
  private int frameSize;

  // Timestamp of the current sample.
  private long timeUs;

  public Ac4Reader() {
    this(null);
  }

  public Ac4Reader(@Nullable String language) {
    this.language = language;
    headerBits = new ParsableBitArray(new byte[HEADER_SIZE]);
    headerBuffer = new ParsableByteArray(headerBits.data);
  }

  @Override
  public void seek() {
    // Only parsing progress is reset; format is kept, so an unchanged format is not emitted again
    // after the seek.
    state = 0;
    bytesRead = 0;
    foundSync = false;
    hasCrc = false;
  }

  @Override
  public void createTracks(ExtractorOutput extractorOutput, TsPayloadReader.TrackIdGenerator idGenerator) {
    idGenerator.generateNewId();
    trackId = idGenerator.getFormatId();
    output = extractorOutput.track(idGenerator.getTrackId(), 1);
  }

  @Override
  public void packetStarted(long pesTimeUs, int flags) {
    timeUs = pesTimeUs;
  }

  @Override
  public void packetFinished() {
    // Do nothing.
  }

  @Override
  public void consume(ParsableByteArray data) {
    while (data.bytesLeft() > 0) {
      switch (state) {
        case 0:
          if (findSync(data)) {
            state = 1;
            // Restore the sync word consumed while searching for it.
            headerBuffer.data[0] = (byte) 0xAC;
            headerBuffer.data[1] = (byte) (hasCrc ? 0x41 : 0x40);
            bytesRead = 2;
          }
          break;
        case 1:
          if (readBytes(data, headerBuffer.data, HEADER_SIZE)) {
            parseHeader();
            headerBuffer.setPosition(0);
            // The header bytes are part of the sample, so they are written before the body.
            output.sampleData(headerBuffer, HEADER_SIZE);
            state = 2;
          }
          break;
        case 2:
          int bytesToRead = Math.min(data.bytesLeft(), frameSize - bytesRead);
          output.sampleData(data, bytesToRead);
          bytesRead += bytesToRead;

          if (bytesRead == frameSize) {
            output.sampleMetadata(timeUs, 1, frameSize, 0, null);
            // Each frame advances the timestamp by its own duration until the next packetStarted
            // replaces timeUs.
            timeUs += durationUs;
            state = 0;
          }
          break;
      }
    }
  }

  private void parseHeader() {
    headerBits.setPosition(0);
    Ac4Util.SyncFrameInfo frame = Ac4Util.parseAc4SyncframeInfo(headerBits);
    // A new Format is emitted only on the first frame or when the channel count or sample rate
    // changes.
    if (format == null
        || frame.channelCount != format.channelCount
        || frame.sampleRate != format.sampleRate
        || !"audio/ac4".equals(format.sampleMimeType)) {
      format =
          Format.createAudioSampleFormat(
              trackId,
              "audio/ac4",
              null,
              -1,
              -1,
              frame.channelCount,
              frame.sampleRate,
              null,
              null,
              0,
              language);
      output.format(format);
    }
    frameSize = frame.frameSize;
    // Integer microseconds, for example 2048 samples at 48000 Hz give 2048000000 / 48000 = 42666.
    durationUs = (1000000L * frame.sampleCount) / format.sampleRate;
  }

  /**
   * Fills buffer from offset bytesRead, so a partial read resumes on the next call; returns true
   * once targetLength bytes are held.
   */
  private boolean readBytes(ParsableByteArray input, byte[] buffer, int targetLength) {
    int bytesToRead = Math.min(input.bytesLeft(), targetLength - bytesRead);
    input.readBytes(buffer, bytesRead, bytesToRead);
    bytesRead += bytesToRead;

    return bytesRead == targetLength;
  }

  /**
   * Returns true after consuming a sync word; foundSync persists across calls, so a word split
   * between two packets is still found.
   */
  private boolean findSync(ParsableByteArray buffer) {
    while (buffer.bytesLeft() > 0) {
      if (foundSync) {
        int secondByte = buffer.readUnsignedByte();
        // Check for header type.
        foundSync = (secondByte == 0xAC);
        hasCrc = (secondByte == 0x41);

        if (hasCrc || secondByte == 0x40) {
          return true;
        }
      } else {
        // First sync byte.
        foundSync = (buffer.readUnsignedByte() == 0xAC);
      }
    }
    return false;
  }
}
