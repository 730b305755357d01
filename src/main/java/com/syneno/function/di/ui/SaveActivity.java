/*
 * Lets the user pick an animation cycle length and an output resolution for a saved project,
 * stores both in the project, and starts a VideoExporter that writes the project to an MP4 file.
 * onCreate reloads the project from the database by the id carried in the intent. It wires the two
 * seek bars so each move updates the project and each release saves it, then primes each bar so
 * its listener runs once with the stored value. An export that is still running survives
 * configuration changes: onRetainCustomNonConfigurationInstance hands the exporter over, and the
 * new instance rebinds its context and shows its dialog again.
 */
package com.syneno.function.di.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.absbase.utils.ResourceUtils;
import com.kooky.R;
import com.syneno.function.di.model.Project;
import com.syneno.function.di.openglutil.BitmapUtils;
import com.syneno.function.di.openglutil.VideoExporter;

import java.io.File;
import java.text.NumberFormat;

import unnamed.DatabaseHandler;

public class SaveActivity extends AppCompatActivity
{
    /**
     * The resolution bar spans 600 to 1080; the midpoint, 840, picks which setup path onCreate
     * runs.
     */
    public static int minResolution = 600, maxResolution = 1080, midResolution = (minResolution + maxResolution) / 2;
    /** Longest side a picture is opened at for animating. */
    public static final int MAX_IMAGE_SIZE = 1280;
    /**
     * Intent extra key under which the parcelable project arrives.
     */
    public static String projectKey = "PROJETO";
    public SeekBar resolutionSeekBar;
    public TextView tempoLabel;
    public TextView resolutionLabel;
    public Project project;
    public DatabaseHandler projectRepository;
    public VideoExporter exporter;
    /**
     * The project's longer bound side, clamped to 600..1080 and made even.
     */
    public float idealSize;
    public NumberFormat numberFormat;

    private SeekBar tempoSeekBar;
    private Button saveButton;
    private int accentColor = ResourceUtils.getColor(R.color.colorAzulPadrao);
    private int disabledColor = ResourceUtils.getColor(R.color.corTextoCinzaDesativado);

    /**
     * Highlights the ideal-size label only when the resolution equals idealSize truncated to int.
     */
    public void updateIdealColor(int resolution)
    {
        TextView tamanhoIdeal = (TextView) findViewById(R.id.txTamanhoIdeal);

        if (resolution == (int) idealSize)
        {
            tamanhoIdeal.setTextColor(accentColor);
        }
        else
        {
            tamanhoIdeal.setTextColor(disabledColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.salvar_video_titulo));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.motion_activity_save);

        projectRepository = DatabaseHandler.getInstance(this);
        getResources().getDisplayMetrics();
        Project originalProject = getIntent().getParcelableExtra(projectKey);
        project = originalProject;
        // The parcel supplies only the id; the full project is read back from the repository
        // before it is initialized.
        project = projectRepository.getProject(project.getId());
        project.initialize(this, projectRepository);

        tempoSeekBar = (SeekBar) findViewById(R.id.seekTempoSave);
        tempoSeekBar.setMax(10000 - 2000);
        tempoLabel = (TextView) findViewById(R.id.txTempoSave);
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Duration is 10000 minus progress, so progress 0 gives 10 s and the maximum of
                // 8000 gives 2 s.
                project.setDuration(10000 - Math.round(progress / (float) seekBar.getMax() * (10000 - 2000)));
                // Shows seconds with at most one fraction digit, so 6500 ms reads as 6.5 in the
                // locale's format.
                tempoLabel.setText(numberFormat.format(project.getDuration() / 1000.0F) + " "
                                + getResources().getString(R.string.salvar_tempo_segundos));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                project.save(projectRepository);
            }
        });
        // Must exist before the setProgress calls below, because the listener formats the label
        // with it.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        int tempo = project.getDuration();
        // Stored durations under 2000 ms, below the bar's range, are replaced with 6000. The
        // listener then writes the replaced value back into the project.
        if (tempo < 2000)
        {
            tempo = 6000;
        }
        // Setting 1 and then 2 first makes the listener fire with the final value even when it
        // equals the bar's current progress; a tempo of 6000 becomes progress 4000 and a duration
        // of 6000.
        tempoSeekBar.setProgress(1);
        tempoSeekBar.setProgress(2);
        tempoSeekBar.setProgress(10000 - tempo);

        resolutionSeekBar = (SeekBar) findViewById(R.id.seekResolucaoSave);
        resolutionSeekBar.setMax(maxResolution - minResolution);
        resolutionLabel = (TextView) findViewById(R.id.txResolucaoSave);
        resolutionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Resolution is 600 plus progress, rounded up to even; progress 121 gives 721 and
                // then 722.
                int resolution = minResolution + Math.round(progress / (float) seekBar.getMax() * (maxResolution - minResolution));
                if (resolution % 2 != 0) resolution += 1;
                // Bounds 1200x800 at 720 label as 720x480, with the shorter side rounded up to
                // even; square bounds take the other branch.
                if (project.getBounds().width() > project.getBounds().height())
                {
                    float div = (float) project.getBounds().height() / (float) (project.getBounds().width());

                    resolutionLabel.setText(resolution + "x" + ((int) ((float) resolution * div) % 2 != 0 ? (int) ((float) resolution * div) + 1 : (int) ((float) resolution * div)));
                }
                else
                {
                    float div = (float) project.getBounds().width() / (float) (project.getBounds().height());

                    resolutionLabel.setText(((int) ((float) resolution * div) % 2 != 0 ? (int) ((float) resolution * div) + 1 : (int) ((float) resolution * div))
                                    + " x " + resolution);
                }
                updateIdealColor(resolution);
                // Updated on every move but written to the database only when the touch ends.
                project.setResolution(resolution);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                project.save(projectRepository);
            }
        });

        // Bounds 1500x900 give 1080; bounds 701x500 give 701, which becomes 702.
        idealSize = Math.min(Math.max(project.getBounds().height(), project.getBounds().width()), maxResolution);
        idealSize = Math.max(idealSize, minResolution);
        idealSize = idealSize % 2 != 0 ? idealSize + 1 : idealSize;

        int resize = project.getResolution();

        // Stored values above 840 take this branch, which runs the same setup as the code after it
        // and returns early.
        if (resize > midResolution)
        {
            resolutionSeekBar.setProgress(1);
            resolutionSeekBar.setProgress(2);
            resolutionSeekBar.setProgress(resize - minResolution);

            ((TextView) findViewById(R.id.txTamanhoIdeal)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Moves the bar so the listener lands exactly on idealSize.
                    resolutionSeekBar.setProgress((int) idealSize - minResolution);
                }
            });

            saveButton = (Button) findViewById(R.id.btSalvar);
            saveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startExport(false);
                }
            });

            // While no export is running, a touch outside the window finishes the activity.
            setFinishOnTouchOutside(true);

            // An exporter handed over by the previous instance; it is rebound to this activity so
            // its dialog and error strings use a live context.
            VideoExporter videoExporter = (VideoExporter) getLastCustomNonConfigurationInstance();
            if (videoExporter != null)
            {
                this.exporter = videoExporter;
                this.exporter.setContext(this);
                if (this.exporter.isRunning())
                {
                    // The export is still going, so outside touches must not finish the screen and
                    // the progress dialog is shown again.
                    setFinishOnTouchOutside(false);
                    this.exporter.showDialog();
                }
            }

            return;
        }

        // Same priming as above, so the listener sets the label, the highlight and the project
        // resolution.
        resolutionSeekBar.setProgress(1);
        resolutionSeekBar.setProgress(2);
        resolutionSeekBar.setProgress(resize - minResolution);

        ((TextView) findViewById(R.id.txTamanhoIdeal)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resolutionSeekBar.setProgress((int) idealSize - minResolution);
            }
        });

        saveButton = (Button) findViewById(R.id.btSalvar);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startExport(false);
            }
        });

        setFinishOnTouchOutside(true);

        // Same reattachment of a retained exporter as in the early-return branch.
        VideoExporter videoExporter = (VideoExporter) getLastCustomNonConfigurationInstance();
        if (videoExporter != null)
        {
            this.exporter = videoExporter;
            this.exporter.setContext(this);
            if (this.exporter.isRunning())
            {
                setFinishOnTouchOutside(false);
                this.exporter.showDialog();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // The dialog is dismissed before the old activity is torn down; the exporter, possibly
        // null, is passed to the next instance.
        VideoExporter videoExporter = this.exporter;
        if (videoExporter != null)
        {
            videoExporter.dismissDialog();
        }
        return this.exporter;
    }

    public void startExport(boolean dialogEnabled)
    {
        setFinishOnTouchOutside(false);
        // Orientation is held fixed for the export; onError switches it back to follow the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // A new exporter is built for every export, using the project's duration as the cycle
        // length and its resolution as the longer output side.
        this.exporter = new VideoExporter(SaveActivity.this, this.project);
        this.exporter.setDurationMs(project.getDuration());
        this.exporter.setMaxSize(project.getResolution());
        this.exporter.setEnabled(dialogEnabled);

        // The file is named after the project inside the output folder, and the exporter deletes
        // any file already there.
        File video = new File(BitmapUtils.getOutputDir("MotionPictureVideos").getPath() + "/" + project.getName() + ".mp4");

        this.exporter.setListener(new VideoExporter.ExportListener()
        {
            @Override
            public void onTotalFrames(int totalFrames)
            {

            }

            @Override
            public void onProgress(final int progress)
            {

            }

            @Override
            public void onComplete(File file)
            {

            }

            @Override
            public void onError(final String errorMessage)
            {
                // onError runs on the exporter's worker thread, so the toast is posted to the UI
                // thread; a null message shows no toast.
                if (errorMessage != null) runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(SaveActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });

                setFinishOnTouchOutside(true);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });

        Bitmap actIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_agecamera, null);

        // No third argument is passed, so mode stays 0 and progress is published for every frame.
        this.exporter.execute(video.getPath(), actIcon);
    }
}
