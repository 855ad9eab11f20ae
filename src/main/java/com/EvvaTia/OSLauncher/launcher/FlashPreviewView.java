/*
 * Shows a camera preview on a SurfaceView and drives the torch through the same camera. The
 * surface callbacks own the camera's lifetime: surfaceCreated releases any earlier camera, opens a
 * new one and applies the pending flash state, surfaceChanged stops the preview and restarts it
 * with the display rotation, and surfaceDestroyed releases the camera. setFlash records flashOn
 * before touching the camera, so a flash state given to the constructor is applied once the
 * surface is created.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.EvvaTia.OSLauncher.system.ExceptionReporter;

/**
 * Camera for preview and flashlight processing
 *
 */
public class FlashPreviewView extends SurfaceView implements SurfaceHolder.Callback 
{
	private Camera camera;
    private SurfaceHolder holder;
    private int displayRotation;
    public boolean flashOn;
    
    public FlashPreviewView(Context context, boolean lantern) 
    {
        super(context); 
        // lantern is the initial flash state, applied in surfaceCreated.
        flashOn=lantern;
        
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setZOrderOnTop(false);
        // The rotation is fixed at construction: 90 degrees when LauncherActivity.isLandscape is
        // set, otherwise 0.
        displayRotation = (LauncherActivity.isLandscape) ? 90 : 0;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
    	if (camera != null) 
    	{
            camera.release();
        }
    	// openCamera can return null, in which case both the flash and the preview setup are
    	// skipped.
    	camera = LauncherUtils.openCamera();
    	
    	if(camera!=null)
    	{
    		if(flashOn)
    		{
    			setFlash(true);
    		}
    		try 
    		{
    			camera.setPreviewDisplay(holder);
    		} catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
     	}
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, 
            int width, int height) 
    {
        // We have no surface, return immediately:
        if (this.holder.getSurface() == null)
            return;
        
        // Try to stop the current preview:
        try 
        {
            camera.stopPreview();
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        // Finally start the camera preview again:
        try 
        {
        	// The display is re-attached and the rotation set before startPreview, so a restart
        	// after a size change shows the preview correctly oriented.
        	camera.setPreviewDisplay(this.holder);
        	camera.setDisplayOrientation(displayRotation);
			camera.startPreview();
        } catch (Exception e)
        {
        	e.printStackTrace();
        } 
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	if (camera != null) 
    	{
            camera.release();
        }
    }
    public void releaseCamera(boolean release)
    {
    	try
    	{
    		// The camera is released and the view hidden only when release is true and a camera
    		// exists. Any exception is printed, not thrown.
    		if(release)
    		{
    			if(camera!=null)
    			{
    				camera.release();
    				setVisibility(GONE);
    			}
    		}
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    public void setFlash(boolean on)
    {
    	flashOn = on;
    	Camera.Parameters parameters = null;
    	try
    	{
    		// If reading the parameters throws, the camera is released and reopened once. A null
    		// camera or null parameters then ends the call, with only flashOn updated.
    		parameters = camera.getParameters();
    		if(parameters==null)
    		{
    			return;
    		}
    	} catch (RuntimeException e)
    	{
    		if(camera != null) 
    		{
				camera.release();
			}
			camera = LauncherUtils.openCamera();
			if(camera!=null)
			{
				parameters = camera.getParameters();
			}
			if(parameters==null)
			{
				return;
			}
    	}
    	finally
    	{
    		// The finally block applies the mode whether the parameters came from the first camera
    		// or the reopened one. TORCH keeps the LED lit continuously.
    		if(parameters != null)
    		{
    			if(flashOn)
    			{
    				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    			}
    			else 
    			{
    				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    			}
    			try
    			{
    				camera.setParameters(parameters);
    			}catch(RuntimeException e)
    			{
    				// A failure to apply the parameters is reported rather than thrown, and
    				// flashOn keeps the requested state.
    				ExceptionReporter.reportException(e);
    			}
    		}
    	}
    }
}
