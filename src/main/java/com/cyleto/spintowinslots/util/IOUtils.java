/*
 * Static helpers for error reporting, stream reading and copying, zip extraction, recursive
 * deletion and press-style touch handling. Error logs go to Logcat first and then to Fabric and
 * Crashlytics, and reporting failures are caught so they never reach the caller. The stream
 * helpers draw on per-thread 8 KB buffers instead of allocating one per call. The pressable-state
 * methods all end in the six-argument setPressableStates, which installs a touch listener that
 * runs an up-look runnable, a pressed-look runnable and a press or long-press action.
 */
package com.cyleto.spintowinslots.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class IOUtils {

	static final String TAG = "IOUtils";

	/**
	 * Each reporting step has its own try, so a failure in Fabric does not skip the Crashlytics
	 * report, and neither failure is rethrown.
	 */
	public static void log(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
		try {
			Fabric.getLogger().e(tag, message, e);
		} catch(Exception ex) {
			Log.e(TAG, "error reporting error :(", ex);
		}
		try {
			Crashlytics.getInstance().core.logException(e);
		} catch(Exception ex) {
			Log.e(TAG, "error reporting error :(", ex);
		}
	}

	/**
	 * Same reporting path as the three-argument log, with an empty message.
	 */
	public static void log(String tag, Throwable e) {
		Log.e(tag, "", e);
		try {
			Fabric.getLogger().e(tag, "", e);
		} catch(Exception ex) {
			Log.e(TAG, "error reporting error :(", ex);
		}
		try {
			Crashlytics.getInstance().core.logException(e);
		} catch(Exception ex) {
			Log.e(TAG, "error reporting error :(", ex);
		}
	}
	
    //
    // Reusable Declarations
    //
    
    private static final ThreadLocal<byte[]> sByteArrayBuffer = new ThreadLocal<byte[]>() {

        @Override
        protected byte[] initialValue() {
            // Each thread gets its own 8192-byte buffer on first use and keeps it, so copy calls
            // on different threads never share a buffer.
            return new byte[8192];
        }
    };

    private static final ThreadLocal<char[]> sCharArrayBuffer = new ThreadLocal<char[]>() {

        @Override
        protected char[] initialValue() {
            // Per-thread char buffer used by toString(InputStream), created on first use in the
            // same way.
            return new char[8192];
        }
    };
    
    //
    // Output Streams
    //
    
    public static final OutputStream EMPTY_OUTPUT_SINK = new OutputStream() {
        // Discards every byte; copying into this sink drains an input stream without keeping its
        // data.
        @Override
        public void write(@NonNull byte[] buffer, int offset, int count) {}

        @Override
        public void write(int oneByte) {}
    };
    
    //
    // Streams
    //
    
    /**
     * This function will copy bytes from the input stream to the output stream. Note:
     * This functions does not close the streams once complete.
     */
    @SuppressWarnings("SameParameterValue")
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        // Reads up to 8192 bytes per pass and writes exactly the count read; the loop ends only
        // when read returns -1, and a read of 0 simply loops again.
        final byte[] buffer = sByteArrayBuffer.get();
        while (true) {
            final int read = in.read(buffer);

            if (read == -1) return;
            out.write(buffer, 0, read);
        }
    }
    
    /**
     * Converts the specified input stream into a UTF-8 encoded string and returns the result.
     * This method does <b>not</b> close the specified input stream.
     */
    public static String toString(InputStream is) throws IOException {
        // Decodes in chunks of up to 8192 chars into a StringWriter; an empty stream yields an
        // empty string.
        final char[] buffer = sCharArrayBuffer.get();
        final Writer writer = new StringWriter();
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            while (true) {
                final int n = reader.read(buffer);

                if (n == -1) break;

                writer.write(buffer, 0, n);
            }

            return writer.toString();

        } catch (UnsupportedEncodingException e) {
            // Wraps the encoding error so callers only have to handle IOException.
            throw new IOException(e);
        }
    }

    /**
     * Converts the specified input stream into a UTF-8 encoded string and returns the result.
     * Optionally closes the specified input stream after reading.
     */
    @SuppressWarnings({"UnnecessaryReturnStatement", "SameParameterValue"})
    public static String toString(InputStream is, boolean close) throws IOException {
        try {
            return toString(is);
        } catch (UnsupportedEncodingException e) {
            throw new IOException(e);
        } finally {
            // Runs whether reading returned or threw, so with close true the stream is closed on
            // every path.
            if (close) close(is);
        }
    }

    /**
     * Closes a possibly null stream, logging and swallowing an IOException instead of throwing it.
     */
    public static void close(Closeable stream)
    {
        try {
            if (stream != null) stream.close();

        } catch (IOException e) {
            Log.e(TAG, "Could not close stream", e);
        }
    }
    
    //
    // Zip Files
    //
    
    /**
     * Unpacks a zip file into the specified directory
     * @param dir The folder to extract the zip contents into
     * @param zis The ZipInputStream to extract
     * @return boolean value if the extraction was successful
     */
    public static boolean unpackZip(File dir, ZipInputStream zis) {
    	
	    // Any IOException while reading or writing ends extraction and returns false; files
	    // already written stay on disk.
	    try {
	    	
	    	// Entry data is copied in reads of up to 1 KB.
	    	byte[] buffer = new byte[1024];
	    	
	    	ZipEntry ze = null;
	    	
	    	while ((ze = zis.getNextEntry()) != null ) {
	    		
	    		String filename = ze.getName();
	    		
	    		int count;
	    		
	    		// skip entries that would end up outside the target directory
	    		File target = new File(dir.getPath() + "/" + filename);
	    		// Canonical paths resolve ".." segments, so an entry like "../x" under /data/g
	    		// lands outside /data/g/ and is skipped; the added separator also rejects a
	    		// sibling such as /data/g2.
	    		if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
	    			continue;
	    		}
	    		
	    		// Directory entries only create folders, including any missing parents; no data is
	    		// written for them.
	    		if (ze.isDirectory()) {
	    			File fmd = new File(dir.getPath() + "/" + filename);
	    			fmd.mkdirs();
	    			continue;
	    		}
	    		
	    		// Opens the file at its entry path; if the zip did not list the parent directory
	    		// first, the open throws and extraction returns false.
	    		FileOutputStream fout = new FileOutputStream(dir.getPath() + "/" + filename);

	    		try {
	    			while ((count = zis.read(buffer)) != -1) {
	    				fout.write(buffer, 0, count);
	    			}
	    		} finally {
	    			// Closing in finally releases the file even when a read or write fails partway
	    			// through an entry.
	    			fout.close();
	    		}
	    		zis.closeEntry();
	    																	    		
	    	}

	    	// The zip stream is closed only after all entries succeed; on failure it is left open.
	    	zis.close();
	    	
	    	return true;
	    	
	    } catch(IOException ioe){
	    	ioe.printStackTrace();
	    }
	    
	    return false;
	    
    }
    
    /**
     * Recursively deletes a file or directory 
     * @param file to be deleted
     * @return boolean value if the file was deleted
     */
    public static boolean deleteFile(File file) {
    	// Deletes children depth-first and stops at the first failure, returning false with
    	// earlier children already deleted; a null file returns false.
    	boolean success = false;
    	if(file != null) {
    		if(file.isDirectory()){
                String[] children = file.list();
                for (String aChildren : children) {
                    success = deleteFile(new File(file, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }
            success = file.delete();
    	} 	
    	return success;
    }
    
    //
    // TouchEvent
    //
    
    public static boolean isMotionEventUp(MotionEvent event)
    {
    	// Treats move, hover-move, pointer-up, outside, cancel, hover-exit and up all as up-like;
    	// the touch listener below separates moves from lifts itself.
    	int action = event.getAction();
    	
    	return (MotionEvent.ACTION_HOVER_EXIT == action ||
			    MotionEvent.ACTION_CANCEL == action ||
			    MotionEvent.ACTION_OUTSIDE == action ||
			    MotionEvent.ACTION_UP == action ||
			    MotionEvent.ACTION_MOVE == action ||
			    MotionEvent.ACTION_POINTER_UP == action ||
			    MotionEvent.ACTION_HOVER_MOVE == action);
    }
    
    //
    // Views
    //

    public static void setImageViewPressableStates(final ImageView view,
                                                   final int upDrawableID,
                                                   final int pressedDrawableID,
                                                   final Runnable pressAction,
                                                   final Context context) {
        // Uses Picasso loads of the two drawable resources as the up and pressed looks, with no
        // long-press action.
        setPressableStates(context,
                view,
                new Runnable() {
            @Override
            public void run() {
                Picasso
                        .with(context)
                        .load(upDrawableID)
                        .into(view);

            }
        },
        new Runnable() {
            @Override
            public void run() {
                Picasso
                        .with(context)
                        .load(pressedDrawableID)
                        .into(view);
            }
        }, pressAction);
    }

    public static void setPressableTintState(final Context context,
                                             final View view,
                                             final Runnable pressAction)
    {
        // Tinting relies on setColorFilter, so only ImageView and its subclasses are accepted; any
        // other view throws an Error.
        if (!(view instanceof ImageView))
            throw new Error("This method only works for ImageView or ImageButton");

        setPressableStates(context, view, new Runnable() {
            public void run() {
                // A fully transparent filter leaves the image unchanged, which gives the normal
                // look.
                if (view instanceof ImageButton)
                    ((ImageButton) view).setColorFilter(Color.argb(0,0,0,0));

                ((ImageView) view).setColorFilter(Color.argb(0,0,0,0));
            }
        }, new Runnable() {
            // Black at alpha 80 of 255 darkens the image by about a third while it is pressed.
            public void run() {
                if (view instanceof ImageButton)
                    ((ImageButton) view).setColorFilter(Color.argb(80,0,0,0));

                ((ImageView) view).setColorFilter(Color.argb(80,0,0,0));
            }
        }, new Runnable() {
            public void run() {
                pressAction.run();
            }
        });

        // The image starts untinted before any touch arrives.
        if (view instanceof ImageButton)
            ((ImageButton) view).setColorFilter(Color.argb(0,0,0,0));

        ((ImageView) view).setColorFilter(Color.argb(0,0,0,0));
    }

    public static void setPressableStates(final Context context,
                                          final View view,
                                          final Runnable upDrawableManager,
                                          final Runnable pressedDrawableManager,
                                          final Runnable pressAction) {
        // A null long-press action selects the plain touch-listener path below instead of the
        // gesture detector.
        setPressableStates(context, view, upDrawableManager, pressedDrawableManager, pressAction, null);
    }

	public static void setPressableStates(final Context context,
                                          final View view,
                                          final Runnable upDrawableManager,
                                          final Runnable pressedDrawableManager,
                                          final Runnable pressAction,
                                          final Runnable longPressAction)
	{
        // The detector is only consulted when a long-press action is given.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                Log.d(TAG, "long press");
                // Restores the up look before running the long-press action.
                upDrawableManager.run();
                longPressAction.run();
                super.onLongPress(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                Log.d(TAG, "down");
                pressedDrawableManager.run();
                // Takes the gesture, so its later events reach the detector on any view
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d(TAG, "tap up");
                upDrawableManager.run();
                pressAction.run();
                return true;
            }
        });

		View.OnTouchListener otl = new View.OnTouchListener() {
			// Remembers across events whether the last move left the view's bounds, so the next
			// lift restores the look without firing the press action.
			boolean isCanceling = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (longPressAction != null) {
                    // A lift or cancel that is no tap (a drag off the view) leaves the pressed look otherwise
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        upDrawableManager.run();
                    }
                    // With a long-press action, all recognition goes to the detector and its
                    // result becomes this listener's result.
                    return gestureDetector.onTouchEvent(event);
                }
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// display pressed drawable state button
					pressedDrawableManager.run();
                    consumed = true;
				} else if (isMotionEventUp(event)) {
					if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_HOVER_MOVE) {
						// Get the rectangle of the image view
						Rect rect = new Rect();
						// The drawing rect is in the view's own coordinates, as are event.getX and
						// getY; for a 100x50 view, a move to (120, 10) falls outside and cancels
						// the press.
						view.getDrawingRect(rect);
						if (!rect.contains((int) event.getX(), (int) event.getY())) {
							// Cancel the press action
							isCanceling = true;
							upDrawableManager.run();
						}
						else {							
							isCanceling = false;
							// Moving back inside shows the pressed look again and re-arms the
							// press action.
							pressedDrawableManager.run();
						}
					}
					else {
						// restore default drawable
                        upDrawableManager.run();
						// if the finger was lifted and the press wasn't canceled, perform the press action
						if ((MotionEvent.ACTION_UP == action ||
								MotionEvent.ACTION_POINTER_UP == action) &&
								!isCanceling) {
							pressAction.run();
						}
						// Reset so the next gesture starts uncanceled.
						isCanceling = false;
					}
                    // Down and up-like events are consumed; every other action returns false.
                    consumed = true;
				}

				return consumed;
			}
		};

		// Replaces any touch listener already set on the view.
		view.setOnTouchListener(otl);
	}
}
