package dorladex.comicreader.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputOutputStream extends ByteArrayInputStream {

	public InputOutputStream(int size) {
		super(new byte[size]);
		// The array is fixed in size. count starts at 0, so nothing is readable until write adds
		// bytes.
		count = 0;
	}
	
	public InputOutputStream(InputStream inStream, int size) {
		super(new byte[size]);
		int readSize = 0;
		// count stays at size, so a short stream leaves trailing zero bytes readable; after a
		// failed read only the bytes read before it are.
		while(readSize < size) {
			try {
				int read = inStream.read(buf, readSize, (size - readSize));
				// Stop at end of stream instead of looping forever
				if (read < 0) {
					break;
				}
				readSize += read;
			} catch (IOException e) {
				e.printStackTrace();
				count = readSize;
				break;
			}	
		}
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		// The buffer never grows, and reads free no space because count only increases.
		if ((count+length) > buf.length) {
			throw new IOException("Writing more bytes than the buffer");
		}
		System.arraycopy(data, offset, buf, count, length);
		count += length;
	}
	
	public byte[] getBuffer() {
		return buf;
	}
	
}
