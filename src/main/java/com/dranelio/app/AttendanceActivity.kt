/*
 * Runs an attendance capture screen. It shows a clock, requests school settings over HTTP, and
 * starts the camera and high-accuracy location updates once camera and fine-location permission
 * are both held. A button press starts a scan animation and takes a picture. analyzeImage turns a
 * JPEG or YUV_420_888 camera frame into an InputImage, runs a newly built face detector on it and
 * hands a successful result to ActivityResultHandler on the main thread. Callbacks such as
 * AttendanceCallback, AttendanceCaptureCallback and LocationUpdateCallback receive this activity,
 * whose fields are public.
 */
package com.dranelio.app

import com.google.android.gms.tasks.Tasks
import androidx.concurrent.futures.CallbackToFutureAdapter
import face.DetectionCallable
import com.google.android.gms.tasks.Task
import android.Manifest
import android.animation.ObjectAnimator
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import adapters.ConsumerAdapter
import app.callbacks.ActivityResultHandler
import app.callbacks.AttendanceCaptureCallback
import app.callbacks.AttendanceCallback
import app.callbacks.LocationUpdateCallback
import app.tasks.MultiTaskRunnable
import face.FaceDetector
import face.FaceDetectorFactory
import face.FaceDetectorOptions
import face.FaceModel
import face.InputImage
import face.MlKitContext
import face.MlKitException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request
import com.google.android.gms.common.internal.Preconditions
import camera.CameraX
import camera.ImageCapture
import camera.ImageProxy

class AttendanceActivity : AppCompatActivity() {

    /**
     * Single-thread executor created in onCreate and handed to takePicture; onDestroy shuts it
     * down.
     */
    lateinit var cameraExecutor: ExecutorService
    /**
     * Set on the first button press and never cleared in this class, so later presses start
     * nothing here.
     */
    var isCapturing = false
    var isAnalyzing = false

    lateinit var previewView: PreviewView
    lateinit var btnCapture: FloatingActionButton
    lateinit var timeText: TextView
    lateinit var dateText: TextView
    lateinit var statusText: TextView
    lateinit var scannerBar: View
    lateinit var overlayView: View
    lateinit var overlayContainer: FrameLayout

    /**
     * Stays null until assigned; startCameraAnalysis calls takePicture only when it holds a value.
     */
    var imageCapture: ImageCapture? = null

    lateinit var loadingOverlay: View
    lateinit var tvInstruction: TextView
    lateinit var faceGuide: View
    lateinit var tvGpsStatus: TextView

    lateinit var fusedLocationClient: FusedLocationProviderClient
    var lastLocation: Location? = null
    /**
     * The same instance is passed to requestLocationUpdates and to removeLocationUpdates, so it
     * must stay the one that was registered.
     */
    private val locationCallback = LocationUpdateCallback(this)
    /**
     * Main-looper handler for the clock loop; onDestroy removes all its callbacks and messages,
     * which ends that loop.
     */
    private val handler = Handler(Looper.getMainLooper())

    // UI State
    var teacherId: String = ""
    /**
     * onCreate replaces this with the admin_id extra, falling back to 3 again, before the settings
     * URL is built from it.
     */
    var adminId: Int = 3 // Default Admin ID
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var geofenceRadius: Float = 100f

    companion object {
        @JvmField
        val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)

        @JvmStatic
        fun showNotice(activity: AttendanceActivity, message: String) {
            androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme).apply {
                setTitle("Notice")
                setMessage(message)
                setPositiveButton("RETRY", null)
            }.create().show()
        }
    }

    /**
     * Binds views, reads the intent extras, starts the clock, sends the settings request, then
     * either starts camera and location or asks for permissions; the capture button handler is set
     * last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_attendance)

        previewView = findViewById(R.id.preview_view)
        btnCapture = findViewById(R.id.btn_capture)
        timeText = findViewById(R.id.time_text)
        dateText = findViewById(R.id.date_text)
        statusText = findViewById(R.id.status_text)
        scannerBar = findViewById(R.id.scanner_bar)
        overlayView = findViewById(R.id.overlay_view)
        overlayContainer = findViewById(R.id.overlay_container)
        loadingOverlay = findViewById(R.id.loadingOverlay)
        tvInstruction = findViewById(R.id.tvInstruction)
        faceGuide = findViewById(R.id.faceGuide)
        tvGpsStatus = findViewById(R.id.tvGpsStatus)

        // A missing teacher_id extra leaves an empty id.
        teacherId = intent.getStringExtra("teacher_id") ?: ""
        adminId = intent.getIntExtra("admin_id", 3)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        cameraExecutor = Executors.newSingleThreadExecutor()

        // Runs at once, then reposts itself every 60000 ms, so the label can trail the wall clock
        // by up to a minute: opened at 10:15:40, it shows 10:15 AM until the 10:16:40 refresh.
        handler.post(object : Runnable {
            override fun run() {
                val now = Date()
                timeText.text = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(now)
                dateText.text = SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault()).format(now)
                handler.postDelayed(this, 60000)
            }
        })

        // Fetch school settings
        val settingsUrl = "https://attendance-server.example/api/attendance/get_school_settings.php?admin_id=$adminId"
        // A throwaway WebView supplies the device's default browser user-agent string for the
        // request header.
        val userAgent = WebView(this).settings.userAgentString
        val request = Request.Builder()
            .url(settingsUrl)
            .header("User-Agent", userAgent)
            .header("Accept", "application/json")
            .build()

        // enqueue returns at once; AttendanceCallback, built with this activity and 0, handles the
        // response on an OkHttp worker thread.
        OkHttpClient().newCall(request).enqueue(AttendanceCallback(this, 0))

        // Both permissions must be granted; otherwise the request under code 10 brings the answer
        // back to onRequestPermissionsResult.
        if (allPermissionsGranted()) {
            setupCamera()
            startLocationUpdates()
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 10)
        }

        btnCapture.setOnClickListener {
            // Blocks a second scan start while isCapturing is set.
            if (!isCapturing) {
                isCapturing = true

                overlayContainer.visibility = View.VISIBLE
                startScanAnimation()
                startCameraAnalysis()
            }
        }
    }

    // The answer to the request under code 10: with both permissions held, the camera and location start.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial leaves camera and location unstarted, and nothing here asks again.
        if (requestCode == 10 && allPermissionsGranted()) {
            setupCamera()
            startLocationUpdates()
        }
    }

    /**
     * True only when every entry of REQUIRED_PERMISSIONS is granted.
     */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Gets or starts the shared camera initialization future, transforms it into a provider and
     * runs MultiTaskRunnable on the main thread once that transform completes.
     */
    private fun setupCamera() {
        val cameraProvider = provider.CameraProvider.instance
        // Reuse the pending camera initialization or start a new one
        val cameraInitFuture = synchronized(cameraProvider.lock) {
            var future = cameraProvider.cameraXInitializeFuture
            if (future == null) {
                future = CallbackToFutureAdapter.getFuture(provider.CameraXInitializer(cameraProvider, 1, CameraX(this)))
                cameraProvider.cameraXInitializeFuture = future
            }
            future
        }
        // directExecutor runs the transform on whichever thread completes the initialization
        // future.
        val cameraProviderFuture = futures.Futures.transformAsync(cameraInitFuture, wrappers.CallbackWrapper(7, provider.ProviderInstanceTransform(this)), support.ExecutorProvider.directExecutor())
        // The listener runs on the main thread whether the transformed future succeeds or fails.
        cameraProviderFuture.addListener(MultiTaskRunnable(cameraProviderFuture, 12, this), ContextCompat.getMainExecutor(this))
    }

    /**
     * Stops the camera executor, drops every pending handler message including the clock loop, and
     * unregisters location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        handler.removeCallbacksAndMessages(null)
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Converts one camera frame to an InputImage, builds a face detector, and on success delivers
     * the result through ActivityResultHandler; the proxy is closed when the detection task
     * completes.
     */
    fun analyzeImage(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.proxy.getImage()
        // A frame without an underlying Image is closed at once and skipped.
        if (mediaImage == null) {
            imageProxy.close()
            return
        }

        val rotationDegrees = imageProxy.imageInfo.getRotationDegrees()
        // Taken before conversion, so the logged time covers the decode and rotation.
        val startTime = SystemClock.elapsedRealtime()

        // Build the detector input from the camera frame
        Preconditions.checkArgument(
            rotationDegrees == 0 || rotationDegrees == 90 || rotationDegrees == 180 || rotationDegrees == 270,
            "Invalid rotation. Only 0, 90, 180, 270 are supported currently."
        )
        // Any other format fails this check before any buffer is touched.
        Preconditions.checkArgument(mediaImage.format == ImageFormat.JPEG || mediaImage.format == ImageFormat.YUV_420_888, "Only JPEG and YUV_420_888 are supported now")
        val planes = mediaImage.planes
        val imageByteSize: Int
        val image: InputImage
        // The JPEG path decodes the single plane to a Bitmap and rotates it, so this InputImage
        // carries no rotation value.
        if (mediaImage.format == ImageFormat.JPEG) {
            imageByteSize = mediaImage.planes[0].buffer.limit()
            Preconditions.checkArgument(mediaImage.format == ImageFormat.JPEG, "Only JPEG is supported now")
            val jpegPlanes = mediaImage.planes
            if (jpegPlanes == null || jpegPlanes.size != 1) {
                throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
            }
            val buffer = jpegPlanes[0].buffer
            // rewind makes the copy start at byte 0 whatever position the buffer was left at.
            buffer.rewind()
            val size = buffer.remaining()
            val bytes = ByteArray(size)
            buffer.get(bytes)
            val decoded = BitmapFactory.decodeByteArray(bytes, 0, size)
            val width = decoded.width
            val height = decoded.height
            // At 0 degrees a plain copy is made; otherwise the bitmap is rotated with filtering,
            // so a 640x480 frame at 90 becomes 480x640.
            val rotated = if (rotationDegrees == 0) {
                Bitmap.createBitmap(decoded, 0, 0, width, height)
            } else {
                val matrix = Matrix()
                matrix.postRotate(rotationDegrees.toFloat())
                Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true)
            }
            image = InputImage(rotated)
        } else {
            // The YUV path rewinds every plane so reading starts at the beginning, and passes the
            // rotation along instead of applying it.
            for (plane in planes) {
                if (plane.buffer != null) {
                    plane.buffer.rewind()
                }
            }
            image = InputImage(mediaImage, mediaImage.width, mediaImage.height, rotationDegrees)
            // The logged size is the first plane's limit times 1.5; a limit of 307200 gives
            // 460800.
            imageByteSize = mediaImage.planes[0].buffer.limit() * 3 / 2
        }
        InputImage.logImage(mediaImage.format, 5, startTime, mediaImage.height, mediaImage.width, imageByteSize, rotationDegrees)

        val options = FaceDetectorOptions()
        val detectorFactory = MlKitContext.getInstance().get(FaceDetectorFactory::class.java) as FaceDetectorFactory
        // A new detector is built for every frame and closed when its task completes.
        val detector = FaceDetector(detectorFactory.models.get(options) as FaceModel, detectorFactory.executor, options)

        // Under the detector's lock, a closed detector or an image under 32 px on either side
        // yields an already-failed task instead of running detection; a 31x480 image fails.
        val task: Task<Any?> = synchronized(detector) {
            if (detector.closed.get()) {
                Tasks.forException(MlKitException("This detector is already closed!", 14))
            } else if (image.width >= 32 && image.height >= 32) {
                detector.model.callAfterLoad(detector.executor, DetectionCallable(detector, image), detector.cancellationSource.token)
            } else {
                Tasks.forException(MlKitException("InputImage width and height should be at least 32!", 3))
            }
        }

        // Only success reaches ActivityResultHandler, on the main thread; a failed task reaches
        // only the completion listener below.
        task.addOnSuccessListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, ConsumerAdapter(30, ActivityResultHandler(this, 2)))
        // Runs whether the task succeeds or fails, so the frame and the detector are released
        // either way.
        task.addOnCompleteListener { imageProxy.close(); detector.close() }
    }

    private fun startLocationUpdates() {
        // Asks for high-accuracy fixes at a 2000 ms interval, delivered to locationCallback on the
        // main looper.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000).build()
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }


    /**
     * Moves the scanner bar 600 px down and back in 4000 ms legs, forever; the animator is not
     * stored, so nothing here stops it.
     */
    fun startScanAnimation() {
        scannerBar.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(scannerBar, "translationY", 0f, 600f).apply {
            duration = 4000
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
        animator.start()
    }

    /**
     * Sets the status label on the UI thread, then takes a picture on cameraExecutor; while
     * imageCapture is null, ?. skips the capture and leaves that status showing.
     */
    fun startCameraAnalysis() {
        runOnUiThread {
            statusText.apply {
                text = "SCANNING QR CODE..."
                setTextColor(0xFF10B981.toInt())
                setBackgroundColor(0x8810B981.toInt())
            }
        }

        imageCapture?.takePicture(cameraExecutor, AttendanceCaptureCallback(this))
    }
}
