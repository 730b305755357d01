package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the animate screen's projects (tb_projeto) and their motion points (tb_ponto).
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "motion_projects.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CREATE_PROJECT_SQL = "CREATE TABLE tb_projeto("
            + "id INTEGER PRIMARY KEY," + "nome TEXT NOT NULL," + "imagem TEXT,"
            + "mascara TEXT," + "velocidade INTEGER NOT NULL," + "duracao INTEGER NOT NULL,"
            + "resolucao INTEGER NOT NULL)";

    private static DatabaseHandler instance;

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHandler(context != null ? context.getApplicationContext() : AppHelper.getContext());
        }
        return instance;
    }

    public static DatabaseHandler geInstance(Context context) {
        return getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_PROJECT_SQL);
        db.execSQL(Point.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(Point.DROP_TABLE_SQL);
        db.execSQL("DROP TABLE IF EXISTS tb_projeto");
        onCreate(db);
    }

    private ContentValues projectValues(Project project) {
        ContentValues values = new ContentValues();
        values.put("nome", project.getName());
        values.put("imagem", project.getImagePath());
        values.put("mascara", project.getMaskPath());
        values.put("velocidade", project.getSpeed());
        values.put("duracao", project.getDuration());
        values.put("resolucao", project.getResolution());
        return values;
    }

    public long insertProject(Project project) {
        return getWritableDatabase().insert("tb_projeto", null, projectValues(project));
    }

    public void updateProject(Project project) {
        getWritableDatabase().update("tb_projeto", projectValues(project), "id = ?",
                new String[]{String.valueOf(project.getId())});
    }

    public void deleteProject(long id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(id)};
        db.delete("tb_ponto", "id_projeto = ?", args);
        db.delete("tb_projeto", "id = ?", args);
    }

    /** The stored project, or null; its pictures and points load with Project.loadBitmaps. */
    public Project getProject(long id) {
        Cursor cursor = getReadableDatabase().query("tb_projeto",
                new String[]{"id", "nome", "imagem", "mascara", "velocidade", "duracao", "resolucao"},
                "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Project(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getInt(5), cursor.getInt(6));
        } finally {
            cursor.close();
        }
    }

    private ContentValues pointValues(long projectId, Point point) {
        ContentValues values = new ContentValues();
        values.put("id_projeto", projectId);
        values.put("xInit", point.getPosX());
        values.put("yInit", point.getPosY());
        values.put("xFim", point.getEndX());
        values.put("yFim", point.getEndY());
        values.put("estatico", point.isLocked() ? 1 : 0);
        values.put("validstate", point.isActive() ? 1 : 0);
        return values;
    }

    public long insertPoint(long projectId, Point point) {
        return getWritableDatabase().insert("tb_ponto", null, pointValues(projectId, point));
    }

    public void updatePoint(long projectId, Point point) {
        getWritableDatabase().update("tb_ponto", pointValues(projectId, point), "id = ?",
                new String[]{String.valueOf(point.getPointId())});
    }

    public List<Point> getPoints(long projectId) {
        List<Point> points = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("tb_ponto",
                new String[]{"id", "xInit", "yInit", "xFim", "yFim", "estatico", "validstate"},
                "id_projeto = ?", new String[]{String.valueOf(projectId)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Point point = cursor.getInt(5) == 1
                        ? new Point(cursor.getFloat(1), cursor.getFloat(2), true)
                        : new Point(cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4));
                point.setPointId(cursor.getLong(0));
                point.setActive(cursor.getInt(6) == 1);
                points.add(point);
            }
        } finally {
            cursor.close();
        }
        return points;
    }
}
