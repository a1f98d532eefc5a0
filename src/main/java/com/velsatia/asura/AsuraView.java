/*
 * Sets up the GL surface view that hosts the native AsuraLib renderer with an OpenGL ES 2.0
 * context. The init method picks translucency, a context factory, a config chooser and a renderer.
 * ContextFactory makes and destroys the ES 2 context and tells AsuraLib when the surface is gone.
 * ConfigChooser asks EGL for ES 2 capable configs with at least 4 bits per color. It then keeps
 * only exact RGB565 or RGBA8888 matches with enough depth and stencil, and prefers the deepest
 * depth buffer. Renderer passes surface creation and size changes to AsuraLib and calls
 * AsuraLib.step each frame, finishing the activity when step returns false.
 */
package com.velsatia.asura;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class AsuraView extends AsuraGLSurfaceView
{
    private static final boolean bDEBUG = false;

    public AsuraView(Context context)
    {
        super(context);
        // Default view: opaque, a 16-bit depth buffer and no stencil, which leads ConfigChooser to
        // an RGB565 config.
        init(false, 16, 0);
    }
    
    public AsuraView(Context context, boolean translucent, int depth, int stencil)
    {
        super(context);
        init(translucent, depth, stencil);
    }

    private void init(boolean translucent, int depth, int stencil)
    {
        // Context preservation on pause is only requested on Honeycomb and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setPreserveEGLContextOnPause(true);
        }

        if (translucent)
        {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        setEGLContextFactory(new ContextFactory());
        // Translucent surfaces need exact RGBA8888; opaque ones need exact RGB565 with zero alpha
        // bits.
        setEGLConfigChooser(translucent ? new ConfigChooser(8, 8, 8, 8, depth, stencil) : new ConfigChooser(5, 6, 5, 0, depth, stencil));
        setRenderer(new Renderer());
    }

    private static class ContextFactory implements EGLContextFactory
    {
        /**
         * Attribute key paired with 2 in attrib_list so that eglCreateContext makes an ES 2
         * context.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
        {
            Asura.OutputToDebugger.info("Creating OpenGL ES 2.0 context");
            // Drains any earlier errors so the check after the call logs only errors from
            // eglCreateContext; errors are logged, but the context is returned regardless.
            checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            Asura.OutputToDebugger.info("Destroying OpenGL ES 2.0 context");
            if (!egl.eglDestroyContext(display, context))
            {
                Asura.OutputToDebugger.error("eglDestroyContext failed: " + EGLLogWrapper.getErrorString(egl.eglGetError()));
            }
            
            // The native side is told after the destroy attempt, whether or not it succeeded.
            AsuraLib.onSurfaceDestroyed();
        }
    }

    private static void checkEglError(String prompt, EGL10 egl)
    {
        int error;
        // Each eglGetError call returns and clears one error, so the loop logs until EGL_SUCCESS.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
        {
            Asura.OutputToDebugger.error(String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    private static class ConfigChooser implements EGLConfigChooser
    {
        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
        {
            m_iRedSize = r;
            m_iGreenSize = g;
            m_iBlueSize = b;
            m_iAlphaSize = a;
            m_iDepthSize = depth;
            m_iStencilSize = stencil;
        }

        // Subclasses can adjust these values:
        protected int        m_iRedSize;
        protected int        m_iGreenSize;
        protected int        m_iBlueSize;
        protected int        m_iAlphaSize;
        protected int        m_iDepthSize;
        protected int        m_iStencilSize;
        private static int   EGL_OPENGL_ES2_BIT   = 4;
        /**
         * Lower bounds only: 4 bits per RGB channel, ES 2 renderable, and a caveat of EGL_NONE;
         * the exact color sizes are checked later. The final EGL_NONE ends the list.
         */
        private static int[] s_configAttribs2     = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE, EGL10.EGL_NONE                            };

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            int[] aiNumConfigs = new int[1];

            // Called with a null array to get the number of matches, then again below to fill an
            // array of that size.
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, aiNumConfigs);

            int iNumConfigs = aiNumConfigs[0];

            if (iNumConfigs <= 0)
            {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] axConfigs = new EGLConfig[iNumConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, axConfigs, iNumConfigs, aiNumConfigs);

            // Returns null when configs match the spec but none have the exact color sizes with
            // enough depth and stencil.
            return chooseConfig(egl, display, axConfigs);
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
        {
            EGLConfig bestConfig = null;
            // Below any real depth, so a depth-0 match is also taken.
            int iBestDepthSize = -1;

            for (EGLConfig xConfig : configs)
            {
                // Attributes that cannot be read count as 0, so such configs can only pass a zero
                // depth or stencil request.
                int d = findConfigAttrib(egl, display, xConfig, EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, xConfig, EGL10.EGL_STENCIL_SIZE, 0);

                // We need the minimum stencil and depth sizes
                if ((d >= m_iDepthSize) && (s >= m_iStencilSize))
                {
                    // We want the exact rgb565/rgba8888 formats
                    int r = findConfigAttrib(egl, display, xConfig, EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, xConfig, EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, xConfig, EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, xConfig, EGL10.EGL_ALPHA_SIZE, 0);

                    // Strict > keeps the first config among equal depths. Example: with depth 16
                    // requested, RGB565 configs of depth 16 and 24 give the 24-bit one.
                    if ((r == m_iRedSize) && (g == m_iGreenSize) && (b == m_iBlueSize) && (a == m_iAlphaSize) && (d > iBestDepthSize))
                    {
                        iBestDepthSize = d;
                        bestConfig = xConfig;
                    }
                }
            }
            return bestConfig;
        }

        private int   findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int iAttribute, int iDefaultValue)
        {

            // Reads into the one-element field m_aiValues, reused across calls; returns
            // iDefaultValue when the query fails.
            if (egl.eglGetConfigAttrib(display, config, iAttribute, m_aiValues))
            {
                return m_aiValues[0];
            }
            return iDefaultValue;
        }

        /**
         * Logs the count, then every config with its index.
         */
        private void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
        {
            int iNumConfigs = configs.length;
            Asura.OutputToDebugger.info(String.format("%d configurations", iNumConfigs));
            for (int i = 0; i < iNumConfigs; i++)
            {
                Asura.OutputToDebugger.info(String.format("Configuration %d:\n", i));
                printConfig(egl, display, configs[i]);
            }
        }

        private void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config)
        {
            // Parallel to aszNames: entry i of both arrays names the same attribute, so they must
            // change together.
            int[] aiAttributes = { EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE,
                    EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS, EGL10.EGL_MAX_PBUFFER_WIDTH,
                    EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE, 0x3030, // EGL_PRESERVED_RESOURCES
                    EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE, EGL10.EGL_TRANSPARENT_GREEN_VALUE,
                    EGL10.EGL_TRANSPARENT_BLUE_VALUE, 0x3039, // EGL_BIND_TO_TEXTURE_RGB
                    0x303A, // EGL_BIND_TO_TEXTURE_RGBA
                    0x303B, // EGL_MIN_SWAP_INTERVAL
                    0x303C, // EGL_MAX_SWAP_INTERVAL
                    EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE, 0x303F, // EGL_COLOR_BUFFER_TYPE
                    0x3040, // EGL_RENDERABLE_TYPE
                    0x3042  // EGL_CONFORMANT
            };
            String[] aszNames = { "EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE", "EGL_GREEN_SIZE", "EGL_RED_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT",
                    "EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID",
                    "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE",
                    "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE", "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL",
                    "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE", "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT"      };
            int[] aiValues = new int[1];
            for (int i = 0; i < aiAttributes.length; i++)
            {
                int iAttribute = aiAttributes[i];
                String szName = aszNames[i];
                if (egl.eglGetConfigAttrib(display, config, iAttribute, aiValues))
                {
                    Asura.OutputToDebugger.info(String.format("  %s: %d\n", szName, aiValues[0]));
                }
                else
                {
                    // Clear any pending EGL errors
                    while (egl.eglGetError() != EGL10.EGL_SUCCESS)
                    {
                        ;
                    }
                }
            }
        }

        private int[] m_aiValues = new int[1];
    }

    private static class Renderer implements AsuraGLSurfaceView.Renderer
    {
        public void onDrawFrame(GL10 xGL)
        {
             // A false return from the native step finishes the main activity.
             if (!AsuraLib.step())
             {
                  Asura.getMainActivity().finish();
             }
        }

        public void onSurfaceChanged(GL10 xGL, int iWidth, int iHeight)
        {
            // The viewport covers the whole surface; AsuraLib.init runs again on every size change
            // with the new dimensions.
            xGL.glViewport(0, 0, iWidth, iHeight);
            Asura.OutputToDebugger.info("onSurfaceChanged: " + iWidth + " x " + iHeight);
            AsuraLib.init(iWidth, iHeight);
        }

        public void onSurfaceCreated(GL10 xGL, EGLConfig xGLConfig)
        {
            Asura.OutputToDebugger.info("onSurfaceCreated");
            // Called when a new surface exists, before the onSurfaceChanged call that gives its
            // size.
            AsuraLib.onSurfaceCreated();
        }
    }
}
