/*
 * Watches a Clipboard from a daemon thread that, once a listener is set, polls every second and
 * reports text or image changes to both the local ClipboardData and the listener. create builds a
 * new shared instance and interrupts the previous one's thread; getInstance returns that instance,
 * or null before the first create. Writes made through setClipboardString or setClipboardImage
 * with invokeListener false preset the last-seen value, so the next poll sees no change and stays
 * silent. The remote ClipboardData is only stored for callers and is never put on the clipboard
 * here.
 */
package common;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ClipboardMonitor {
	public static enum DataType {
		UNKNOWN, TEXT, IMAGE;
	}

	public static interface IClipboardListener {
		void onClipboardTextChanged(String text);
		void onClipboardImageChanged(BufferedImage image);
	}
	
	private static ClipboardMonitor mInstance = null;

	private MonitorThread monitorThread = null;

	private ClipboardData localClipboard = new ClipboardData();
	private ClipboardData remoteClipboard = new ClipboardData();

	/**
	 * The thread starts at once but blocks until setListener supplies a listener; as a daemon it
	 * does not keep the JVM alive.
	 */
	private ClipboardMonitor(Clipboard clipboard) {
		monitorThread = new MonitorThread(clipboard, localClipboard);
		monitorThread.setDaemon(true);
		monitorThread.start();
	}

	public static ClipboardMonitor create(Clipboard clipboard) {
		if(mInstance != null) { 
			mInstance.release(); 
		}
		
		mInstance = new ClipboardMonitor(clipboard);
		return mInstance;
	}

	public static ClipboardMonitor getInstance() {
		return mInstance;
	}
	
	public void setListener(IClipboardListener l) { 
		monitorThread.setListener(l); 
	}

	public ClipboardData getLocalClipboardData() { 
		return localClipboard; 
	}
	
	public ClipboardData getRemoteClipboardData() { 
		return remoteClipboard; 
	}

	public void setClipboardString(String str, boolean invokeListener) {
		localClipboard.setTextData(str);
		monitorThread.setClipboardString(str, invokeListener);
	}

	public void setClipboardImage(Image image, boolean invokeListener) {
		localClipboard.setImageData(image);
		monitorThread.setClipboardImage(image, invokeListener);
	}

	public void setRemoteString(String str) {
		this.remoteClipboard.setTextData(str);
	}

	public void setRemoteImage(Image image) {
		this.remoteClipboard.setImageData(image);
	}

	/**
	 * The interrupt ends the old thread's loop at its next wait or sleep.
	 */
	private void release() {
		if(monitorThread != null && monitorThread.isAlive()) {
			monitorThread.interrupt();
			monitorThread = null;
		}
	}
	
	private class MonitorThread extends Thread {
		private Object locker = new Object(); 
		private Clipboard clipboard;
		private ClipboardData clipLocal;
		private IClipboardListener listener = null;

		private String currentText;
		private String pastText;
		private BufferedImage currentImage;
		private BufferedImage pastImage;

		public MonitorThread(Clipboard clipboard, ClipboardData localData) {
			this.clipboard = clipboard;
			this.clipLocal = localData;
		}

		/**
		 * Only a non-null listener wakes the waiting thread; clearing the listener makes the loop
		 * wait again at the top of its next pass.
		 */
		public void setListener(IClipboardListener l) { 
			this.listener = l;
			if(l != null) { 
				synchronized(locker) {
					locker.notifyAll();
				}
			}
		}

		@Override
		public void run() {
			try {
				while(true) {
					// Idle until a listener is registered
					synchronized(locker) {
						if(listener == null) locker.wait();
					}

					try {
						Transferable clipData = clipboard.getContents(clipboard);
						if(clipData != null) {
							DataType datatype = getClipboardDataType(clipData);
							if(datatype == DataType.IMAGE) {
								this.currentImage = getClipboardImage(clipData);
								// Clearing the other kind's past value makes a return to earlier
								// content count as new: copy "a", then an image, then "a" again,
								// and the third copy fires.
								this.pastText = null;
								// An image that cannot be converted is no change.
								if(currentImage != null && !isSameImage()) {
									this.clipLocal.setImageData(currentImage);
									
									if(listener != null) this.listener.onClipboardImageChanged(currentImage);
	
									pastImage = currentImage;
								}
							} else if(datatype == DataType.TEXT) {
								this.currentText = getClipboardString(clipData);
								this.pastImage = null;

								if(!isSameText()) {
									this.clipLocal.setTextData(currentText);

									if(listener != null) this.listener.onClipboardTextChanged(currentText);
	
									pastText = currentText;
								}
							}
						}
					} catch (UnsupportedFlavorException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						// Another application holds the clipboard; the next poll tries again.
						e.printStackTrace();
					}
					
					// Changes are seen up to a second late, and a change undone within one
					// interval is never reported.
					Thread.sleep(1000);
				}				
			} catch (InterruptedException e) {
				// Interruption by release ends the thread, while the exceptions caught inside the
				// loop are only printed and polling continues.
				e.printStackTrace();
			}
		}
		
		private DataType getClipboardDataType(Transferable clipData) {
			// Text is checked first, so contents that offer both flavors count as TEXT. Contents
			// with neither flavor are UNKNOWN and leave all past values untouched.
			if(clipData.isDataFlavorSupported(DataFlavor.stringFlavor)) { return DataType.TEXT; }
			else if(clipData.isDataFlavorSupported(DataFlavor.imageFlavor)) { return DataType.IMAGE; }
			else return DataType.UNKNOWN;
		}
		
		private String getClipboardString(Transferable clipData) throws UnsupportedFlavorException, IOException {
	        return (String) clipData.getTransferData(DataFlavor.stringFlavor);
		}
		
		private BufferedImage getClipboardImage(Transferable clipData) throws UnsupportedFlavorException, IOException {
	        Image image = (Image)clipData.getTransferData(DataFlavor.imageFlavor);
	        return asBufferedImage(image);
		}

		public void setClipboardString(String str, boolean invokeListener) 
		{
			// Without this, the next poll would see the new text as a change and call the
			// listener. With invokeListener true it does, unless the text equals the last one
			// seen.
			if(!invokeListener) this.pastText = str;
			StringSelection data = new StringSelection(str);
			clipboard.setContents(data, data);
		}
		
		public void setClipboardImage(Image image, boolean invokeListener) 
		{
			// If conversion returns null, the next poll reads no image and fires nothing.
			if(!invokeListener) this.pastImage = asBufferedImage(image);
			TransferableImage data = new TransferableImage(image);
			clipboard.setContents(data, null);
		}
		
		private boolean isSameText() {
			// Two nulls count as equal; a null current text against a non-null past one counts as
			// a change.
			if(currentText != null)  { if(currentText.equals(pastText)) return true; }
			else if(currentText == null && pastText == null) { return true; }
			return false;
		}

		private boolean isSameImage() {
			// If either image is missing they count as different, so the first image always fires.
			// Otherwise the sizes must match and pixels are compared with getRGB until one
			// differs.
			if(currentImage != null && pastImage != null) {
				BufferedImage c = currentImage, p = pastImage;
				if((c != null && p != null) && 
				   (c.getWidth() == p.getWidth() && c.getHeight() == p.getHeight())) 
				{
					for(int x = 0; x < c.getWidth(); x++) {
						for(int y = 0; y < c.getHeight(); y++) {
							if(c.getRGB(x, y) != p.getRGB(x, y)) return false;
						}
					}
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Returns the image itself when it is already a BufferedImage. Otherwise it tries, through
		 * reflection, the first resolution variant of the JDK-internal MultiResolutionCachedImage,
		 * and for anything else it prints the reason and returns null.
		 */
		private BufferedImage asBufferedImage(Image image) {
            if(image instanceof BufferedImage) {
                return (BufferedImage) image;
            }
            
            // Multi-resolution images: take the first resolution variant
            try {
            	Class<?> clazz = Class.forName("sun.awt.image.MultiResolutionCachedImage");
            	if(clazz.isInstance(image)) {
            		Method m = clazz.getMethod("getResolutionVariants");
            		List<Image> images = (List<Image>)m.invoke(image);
            		if(images != null && images.size() > 0 && images.get(0) instanceof BufferedImage) {
            			return (BufferedImage)images.get(0);
            		}
            	}
            } catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

            System.err.println("Cannot convert to BufferedImage: " + image);
            return null;		
        }
	}

	/**
	 * Offers only the image flavor and hands back the Image it was given, unconverted.
	 */
	private class TransferableImage implements Transferable {
		private BufferedImage bufImg;
		private Image img;
	 
		public TransferableImage( Image image ) {
			img = image;
		}
		
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if ( flavor.equals( DataFlavor.imageFlavor ) ) {
				return img;
			} else {
				throw new UnsupportedFlavorException ( flavor );
			}
		}

		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor[] flavors = new DataFlavor[]
			{ DataFlavor.imageFlavor};
			
			return flavors;
		}
		
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals( DataFlavor.imageFlavor );
		}
	}
}
