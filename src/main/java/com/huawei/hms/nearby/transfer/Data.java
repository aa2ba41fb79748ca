package com.huawei.hms.nearby.transfer;

import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.huawei.hms.nearby.NearbyLogger;
import com.huawei.hms.nearby.NearbyUtils;
import com.huawei.hms.nearby.common.internal.Preconditions2;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data will be transferred to nearby device.
 */
public class Data implements Parcelable {

    /**
     * This creator help to deserialize data in Parcel.
     */
    public static final Creator<Data> CREATOR =
        new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel parcel) {
                return new Data(parcel);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };


    /**
     * Core size 0 and a SynchronousQueue mean tasks never wait in a queue. Each pump needs a free
     * thread, at most 8 run at once, or execute rejects it. Idle threads exit after 60 seconds.
     */
    private static ThreadPoolExecutor THREAD_POOL =
        new ThreadPoolExecutor(0, 8, 60, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new NamedThreadFactory("nearby_transfer_data_parcel"));
    /**
     * Makes the busy check and the submit in pipeFromStream one step, so two callers cannot both
     * pass the check for the last free thread.
     */
    private static Object LOCK = new Object();


    /**
     * 数据id
     */
    private long id;

    /**
     * 数据类型
     */
    private int type;

    /**
     * 要发送的数据
     */
    private byte[] bytes;

    /**
     * 要发送的文件
     */
    private File file;

    /**
     * 要发送的字节流
     */
    private Stream stream;


    /**
     * DataType defines the type of data that needs to be sent. The types of data include bytes, files,
     * and input streams.
     */
    public @interface Type {
        /**
         * Sending data in the form of files.
         */
        int FILE = 1;

        /**
         * Sending data in the form of a byte array.
         */
        int BYTES = 2;

        /**
         * Sending data in the form of a stream.
         */
        int STREAM = 3;
    }

    private Data(long id, @Type int type, File file, byte[] bytes, Stream stream) {
        this.id = id;
        this.type = type;
        this.bytes = bytes;
        this.file = file;
        this.stream = stream;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, type, then the payload for that type.
     * Any type other than BYTES or FILE is read as a stream descriptor. If a payload cannot be
     * read, the error is logged and the object is still returned with that field null.
     */
    protected Data(Parcel parcel) {
        // Starts every field at zero or null, so a branch that fails leaves null rather than a
        // half-built value.
        this(0, 0, null, null, null);
        this.id = parcel.readLong();
        this.type = parcel.readInt();
        if (this.type == Type.BYTES) {
            this.bytes = parcel.createByteArray();
        } else if (this.type == Type.FILE) {
            String failMsg = "fail to deserialize file data.";
            try {
                // 读取ParcelFileDescriptor
                ParcelFileDescriptor parcelFileDescriptor =
                    parcel.readParcelable(ParcelFileDescriptor.class.getClassLoader());
                // 读取文件路径
                java.io.File javaFile = new java.io.File(parcel.readString());
                // 组装File数据结构
                this.file = new File(javaFile, parcelFileDescriptor, parcelFileDescriptor.getStatSize());
                // 读取URI
                String uriString = parcel.readString();
                // A missing URI is allowed; the file is kept without one.
                if (uriString != null) {
                    this.file.setUri(Uri.parse(uriString));
                } else {
                    NearbyLogger.info("Data", "uri string is null");
                }
            } catch (BadParcelableException e) {
                NearbyLogger.error("Data", failMsg);
            } catch (NullPointerException e) {
                // A null descriptor reaching getStatSize, or a null path, ends up here and leaves
                // file null.
                NearbyLogger.error("Data", failMsg);
            }
        } else {
            String failMsg = "fail to deserialize stream data.";
            try {
                // 读取ParcelFileDescriptor
                ParcelFileDescriptor parcelFileDescriptor =
                    parcel.readParcelable(ParcelFileDescriptor.class.getClassLoader());
                // A null descriptor still yields a Stream, but one with no descriptor and no input
                // stream.
                this.stream = Stream.ofDescriptor(parcelFileDescriptor);
            } catch (BadParcelableException e) {
                NearbyLogger.error("Data", failMsg);
            }
        }
        NearbyLogger.debug("Data", "data deserialize success");
    }

    private static long generateId() {
        // The id is the top 64 bits of a random UUID, so it is random rather than sequential.
        return UUID.randomUUID().getMostSignificantBits();
    }

    public static Data createFileData(File file, long id) {
        return new Data(id, Type.FILE, file, null, null);
    }

    /**
     * 创建Data
     */
    public static Data createStreamData(Stream stream, long id) {
        return new Data(id, Type.STREAM, null, new byte[1], stream);
    }

    public static Data createBytesData(byte[] data, long id) {
        return new Data(id, Type.BYTES, null, data, null);
    }

    /**
     * 将inputstream转成管道读端的fd表示，由线程池把流数据写入管道
     *
     * @param inputStream 要发送的流数据
     * @return fd 管道读端的fd
     */
    private static ParcelFileDescriptor pipeFromStream(InputStream inputStream)
        throws IOException, RejectedExecutionException, NullPointerException{
        // Returns without taking a pool thread, so no pipe is created.
        if (inputStream == null) {
            return null;
        }
        synchronized (LOCK) {
            // Fails fast when all 8 threads are busy. getActiveCount is only approximate, so
            // execute below can still reject and is handled there.
            if (THREAD_POOL.getActiveCount() == THREAD_POOL.getMaximumPoolSize()) {
                NearbyLogger.error("Data", "all thread has been occupied. ");
                throw new RejectedExecutionException("all thread has been occupied");
            }

            // Ownership of the two ends: readSide goes back to the caller. writeSide belongs to
            // the pump task through the auto-closing output stream.
            ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor readSide = fds[0];
            ParcelFileDescriptor writeSide = fds[1];

            // Now we have the fd, let's wrap it and start sending data.
            final OutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(writeSide);

            // 将流数据向fd中写
            try {
                THREAD_POOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        int bytesRead = 0;
                        // Copies in 512-byte chunks until read reports end of stream. Each chunk
                        // is flushed so the reader sees it at once.
                        byte[] tempBuffer = new byte[512];
                        try {
                            while ((bytesRead = inputStream.read(tempBuffer)) > 0) {
                                outputStream.write(tempBuffer, 0, bytesRead);
                                outputStream.flush();
                            }
                        } catch (IOException e) {
                            NearbyLogger.error("Data", "outstream write error.");
                        } catch (IllegalStateException e) {
                            NearbyLogger.error("Data", "IllegalStateException when read inputstream");
                        } finally {
                            // The write end is closed even after an error, so the reader gets end
                            // of stream instead of blocking. The source input stream is not closed
                            // here.
                            NearbyUtils.closeQuietly(outputStream);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                // No task will own the pipe, so both ends are closed before rethrowing, leaving no
                // descriptors open.
                NearbyUtils.closeQuietly(new Closeable[]{fds[0], fds[1]});
                throw e;
            } catch (NullPointerException e) {
                NearbyUtils.closeQuietly(new Closeable[]{fds[0], fds[1]});
                throw e;
            }
            // Returned while the pump may still be writing. The reader consumes data as it
            // arrives.
            return readSide;
        }
    }

    /**
     * You can convert a byte array to the data to be sent. For details, see {@link Data}.
     *
     * @param byteData Byte array.
     * @return Data to be sent.
     */
    public static Data fromBytes(byte[] byteData) {
        Preconditions2.checkNotNull(byteData,
            "Bytes is null, failed to create Data.BYTES");
        return createBytesData(byteData, generateId());
    }

    /**
     * You can convert a parcel file descriptor to the data to be sent. For details, see {@link Data}.
     *
     * @param fileDescriptor File to be sent, which is of the parcel file descriptor type.
     * @return Data to be sent.
     */
    public static Data fromFile(ParcelFileDescriptor fileDescriptor) {
        Preconditions2.checkNotNull(fileDescriptor,
            "Parcel file descriptor is null, failed to create Data.FILE");
        return createFileData(File.fromDescriptor(fileDescriptor), generateId());
    }

    /**
     * You can convert a Java file to the data to be sent. For details, see {@link Data}.
     *
     * @param file File to be sent, which is of the Java file type.
     * @return Data to be sent.
     * @throws java.io.FileNotFoundException If the file is not found.
     * @throws NullPointerException If you specify a null value.
     */
    public static Data fromFile(java.io.File file) throws FileNotFoundException {
        Preconditions2.checkNotNull(file,
            "Java file is null, failed to create Data.FILE");
        // The size is taken from file.length() when the file is opened, not re-read later.
        File abcFile = File.open(file, file.length());
        Preconditions2.checkNotNull(abcFile.asParcelFileDescriptor(), "failed to create Data.file");
        return createFileData(abcFile, generateId());
    }

    /**
     * You can convert a parcel file descriptor to the data to be sent. For details, see {@link Data}.
     *
     * <p>Transfers data in the form of streams.
     *
     * @param descriptor Stream to be sent, which is of the parcel file descriptor type.
     * @return Data to be sent.
     * @throws NullPointerException If you specify a null value.
     */
    public static Data fromStream(ParcelFileDescriptor descriptor) {
        Preconditions2.checkNotNull(descriptor,
            "Parcel file descriptor is null, failed to create Data.STREAM");
        return createStreamData(Stream.ofDescriptor(descriptor), generateId());
    }

    /**
     * You can convert an input stream to the data to be sent. For details, see {@link Data}.
     *
     * <p>Transfers data in the form of streams.
     *
     * @param inputStream Stream to be sent, which is of the Java input stream type.
     * @return Data to be sent.
     * @throws NullPointerException If you specify a null value.
     */
    public static Data fromStream(InputStream inputStream) {
        Preconditions2.checkNotNull(inputStream,
            "Input stream is null, failed to create Data.STREAM");

        Stream abcStream = Stream.ofInputStream(inputStream);
        // If the pipe could not be set up, the descriptor is null. This check turns that into the
        // documented NullPointerException.
        Preconditions2.checkNotNull(abcStream.asParcelFileDescriptor(), "failed to create Data.STREAM");
        return createStreamData(abcStream, generateId());
    }

    /**
     * After converting the data to the byte array, it operates the clone object of the byte array, so
     * that all values in the byte array are copied to the new object.
     *
     * @return Data content of the byte array received by the local device.
     */
    public byte[] asBytes() {
        // Never returns null: returns an empty array if there are no bytes, otherwise a copy, so
        // callers cannot change the stored array.
        if (bytes == null) {
            return new byte[0];
        }
        int size = bytes.length;
        byte[] byteDataCopy = new byte[size];
        System.arraycopy(bytes, 0, byteDataCopy, 0, size);
        return byteDataCopy;
    }

    /**
     * To access files on the local device when data is sent in the form of a file.
     *
     * @return File.
     */
    public File asFile() {
        return file;
    }

    /**
     * To access streams on the local device when data is sent in the form of a stream.
     *
     * @return Stream.
     */
    public Stream asStream() {
        return stream;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Receives the received data ID of the local device.
     *
     * @return Data ID.
     */
    public long getId() {
        return id;
    }

    /**
     * The type of data received.
     * @return {@link Type}
     */
    @Type
    public int getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must stay in step with the Parcel constructor: id, type, then the
        // payload. A FILE payload is the descriptor, the canonical path, then the URI string.
        Preconditions2.checkNotNull(parcel);
        parcel.writeLong(id);
        parcel.writeInt(type);
        if (this.type == Type.BYTES) {
            parcel.writeByteArray(bytes);
        } else if (this.type == Type.FILE) {
            try {
                String path = this.file.javaFile.getCanonicalPath();
                parcel.writeParcelable(this.file.descriptor, flags);
                parcel.writeString(path);
                if (file.uri != null) {
                    NearbyLogger.info("Data", "mFile.uri is " + file.uri.toString());
                    parcel.writeString(file.uri.toString());
                } else {
                    NearbyLogger.info("Data", "mFile.uri is null");
                    parcel.writeString(null);
                }
            } catch (IOException | SecurityException e) {
                NearbyLogger.error("Data", "fail to serialize data.");
                parcel.writeParcelable(this.file.descriptor, flags);
                parcel.writeString(this.file.javaFile.getAbsolutePath());
                parcel.writeString(file.uri != null ? file.uri.toString() : null);
            }
        } else {
            // Every type other than BYTES and FILE is written as a stream descriptor.
            parcel.writeParcelable(this.stream.descriptor, flags);
        }
        NearbyLogger.debug("Data", "data serialize success");
    }


    /**
     * Builds names like "nearby_transfer_data_parcel-1-thread-3". The 1 counts factories made in
     * this process, and the 3 counts threads made by this factory.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private static LoggingUncaughtExceptionHandler UNCAUGHT_HANDLER =
            new LoggingUncaughtExceptionHandler();

        NamedThreadFactory(String name) {
            SecurityManager securityManager = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the
            // creating thread's group.
            group = securityManager != null ? securityManager.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
            String poolName = (name == null || name.isEmpty()) ? "pool" : name;
            namePrefix = poolName + "-" + POOL_NUMBER.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 lets the platform choose its default.
            Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
            // An exception that escapes a pump task is logged with the thread name instead of
            // going to the default handler.
            thread.setUncaughtExceptionHandler(UNCAUGHT_HANDLER);
            // New threads inherit daemon status from their creator, so this forces every pool
            // thread to be non-daemon.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            return thread;
        }

        private static class LoggingUncaughtExceptionHandler
            implements Thread.UncaughtExceptionHandler {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                NearbyLogger.error("Data",
                    "new thread exception: " + thread.getName() + ", " + throwable.getMessage());
            }
        }
    }


    /**
     * Stream data structure, file descriptor, and java.io.InputStream.
     */
    public static class Stream {
        private InputStream inputStream;
        private ParcelFileDescriptor descriptor;

        /**
         * Expects exactly one source. An input stream is piped into a new descriptor, and a
         * descriptor is wrapped in an input stream. With both or neither, only an error is logged
         * and the fields stay as passed.
         */
        private Stream(ParcelFileDescriptor descriptor, InputStream inputStream) {
            this.inputStream = inputStream;
            this.descriptor = descriptor;
            String createMsg = "create stream error, param is in valid";

            if (descriptor == null && inputStream != null) {
                createMsg = "fail to trans inputstream as thread execute exception occurs.";
                try {
                    NearbyLogger.debug("Data", "start init mParcelFileDescriptor:");
                    this.descriptor = pipeFromStream(this.inputStream);
                    // Success returns here so the error log below is skipped.
                    return;
                } catch (IOException ex) {
                    createMsg = "fail to trans inputstream as IOException occurs.";
                } catch ( Throwable e) {
                }

            } else if (inputStream == null && descriptor != null) {
                // Closing this input stream also closes the descriptor.
                this.inputStream = new ParcelFileDescriptor.AutoCloseInputStream(this.descriptor);
                return;
            }
            NearbyLogger.error("Data", createMsg);
        }

        /**
         * Static method
         */
        public static Stream ofDescriptor(ParcelFileDescriptor fd) {
            return new Stream(fd, null);
        }

        /**
         * Static method
         */
        public static Stream ofInputStream(InputStream inputStream) {
            return new Stream(null, inputStream);
        }

        /**
         * Get inputstream
         */
        public InputStream asInputStream() {
            return inputStream;
        }

        /**
         * Get ParcelFileDescriptor
         */
        public ParcelFileDescriptor asParcelFileDescriptor() {
            return descriptor;
        }
    }


    /**
     * File data structure, file descriptor, and java.io.File.
     */
    public static class File {
        private Uri uri;
        // java file absolute path
        private java.io.File javaFile;
        // ABC descriptor
        private ParcelFileDescriptor descriptor;
        // file size
        private long size;

        private File(java.io.File javaFile, ParcelFileDescriptor descriptor, long size) {
            this.javaFile = javaFile;
            this.descriptor = descriptor;
            this.size = size;
        }

        private static File fromDescriptor(ParcelFileDescriptor pfd) {
            // With no real path, the descriptor's own /proc entry stands in for one. For example,
            // fd 42 gives "/proc/self/fd/42".
            java.io.File javaFile = new java.io.File("/proc/self/fd/" + pfd.getFd());
            return new File(javaFile, pfd, pfd.getStatSize());
        }

        /**
         * Reads a local file from the File object.
         *
         * @param file File object.
         * @param size File size.
         * @return File.
         * @throws java.io.FileNotFoundException throw if file not found.
         */
        public static File open(java.io.File file, long size) throws FileNotFoundException {
            // Opened read-only. The given size is stored as is and not checked against the file.
            ParcelFileDescriptor descriptor =
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new File(file, descriptor, size);
        }

        /**
         * Set URI (ABC type).
         *
         * @param uri URI.
         * @hide
         */
        public void setUri(Uri uri) {
            this.uri = uri;
        }

        /**
         * Retrieves information about a Java file instance.
         *
         * @see TransferEngine#sendData(String, Data).
         *
         * @return Java file instance.
         * @deprecated Deprecated.
         */
        @Deprecated
        public java.io.File asJavaFile() {
            return this.javaFile;
        }

        /**
         * Retrieves information about the ABC file descriptor object.
         *
         * @see TransferEngine#sendData(String, Data).
         *
         * @return File descriptor instance.
         */
        public ParcelFileDescriptor asParcelFileDescriptor() {
            return this.descriptor;
        }

        /**
         * Retrieves information about the URI (ABC) file of the local device.
         *
         * @return Uri.
         */
        public Uri asUri() {
            return uri;
        }

        /**
         * Receives the size of the file sent by the local device. This method will return the sent file
         * size when the remote device receives data
         *
         * @return File size.
         */
        public long getSize() {
            return size;
        }
    }
}
