/*
 * Stand-in for libGDX's AndroidLiveWallpaperService (gdx-backend-android), which needs EGL and GLES
 * and cannot start here. It runs the wallpaper's listener on gdx-backend-headless, with a GL20 that
 * draws nothing, the engine's surface size as the screen size and the engine's touches handed to
 * the input processor, so that the wallpaper's own code runs as on a device.
 */
package com.badlogic.gdx.backends.android

import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.GL20
import java.lang.reflect.Proxy
import java.nio.IntBuffer

abstract class AndroidLiveWallpaperService : WallpaperService() {

    private var app: WallpaperApplication? = null
    @Volatile private var surfaceWidth = 0
    @Volatile private var surfaceHeight = 0

    /** Called once the first engine has its surface; the wallpaper calls [initialize] here. */
    open fun onCreateApplication() = Unit

    /** Runs [listener] on its own loop thread, as the Android backend runs it on its GL thread. */
    fun initialize(listener: ApplicationListener, @Suppress("UNUSED_PARAMETER") config: AndroidApplicationConfiguration) {
        app = WallpaperApplication(SurfaceListener(listener))
    }

    override fun onCreateEngine(): Engine = LiveWallpaperEngine()

    private class WallpaperApplication(val surfaceListener: ApplicationListener) : HeadlessApplication(surfaceListener) {
        fun stop() {
            exit()
            mainLoopThread.join()
        }
    }

    /** Puts the surface's size, a GL20 and an input that keeps its processor in place, then starts as Android does. */
    private inner class SurfaceListener(private val listener: ApplicationListener) : ApplicationListener by listener {
        override fun create() {
            val graphics = Gdx.graphics
            Gdx.graphics = object : Graphics by graphics {
                override fun getWidth() = surfaceWidth
                override fun getHeight() = surfaceHeight
                override fun getBackBufferWidth() = surfaceWidth
                override fun getBackBufferHeight() = surfaceHeight
            }
            Gdx.gl = noDrawingGl()
            Gdx.gl20 = Gdx.gl
            val input = Gdx.input
            Gdx.input = object : Input by input {
                private var processor: InputProcessor? = null
                override fun setInputProcessor(processor: InputProcessor?) {
                    this.processor = processor
                }
                override fun getInputProcessor() = processor
            }
            listener.create()
            listener.resize(surfaceWidth, surfaceHeight)
        }
    }

    private inner class LiveWallpaperEngine : Engine() {

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            surfaceWidth = width
            surfaceHeight = height
            val running = app
            if (running == null) {
                onCreateApplication()
            } else {
                running.postRunnable { running.surfaceListener.resize(width, height) }
            }
        }

        override fun onTouchEvent(event: MotionEvent) {
            // The event is recycled after this call: copy what the loop thread needs
            val x = event.getX(event.actionIndex).toInt()
            val y = event.getY(event.actionIndex).toInt()
            val pointer = event.getPointerId(event.actionIndex)
            val action = event.actionMasked
            app?.postRunnable {
                val processor = Gdx.input.inputProcessor ?: return@postRunnable
                when (action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN ->
                        processor.touchDown(x, y, pointer, Input.Buttons.LEFT)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP ->
                        processor.touchUp(x, y, pointer, Input.Buttons.LEFT)
                    MotionEvent.ACTION_MOVE -> processor.touchDragged(x, y, pointer)
                }
            }
        }

        override fun onDestroy() {
            app?.stop()
            app = null
            super.onDestroy()
        }
    }

    /** Objects and names are made (non-zero), shaders compile and link, and nothing is drawn. */
    private fun noDrawingGl(): GL20 = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
        val name = method.name
        when {
            name == "glGetShaderiv" || name == "glGetProgramiv" -> {
                val status = args[1] == GL20.GL_COMPILE_STATUS || args[1] == GL20.GL_LINK_STATUS
                (args[2] as IntBuffer).put(0, if (status) 1 else 0)
                null
            }
            method.returnType == Int::class.javaPrimitiveType -> if (name.startsWith("glCreate") || name.startsWith("glGen")) 1 else 0
            method.returnType == Boolean::class.javaPrimitiveType -> false
            method.returnType == String::class.java -> ""
            else -> null
        }
    } as GL20
}
