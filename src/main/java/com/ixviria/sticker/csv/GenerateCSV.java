/*
 * Writes a list of CSVData records to a CSV report in the app folder on external storage and
 * returns that file's path. The file is named after the current day, created if missing, emptied
 * by removeContentCSV, and then reopened in append mode. A header row comes first, followed by one
 * numbered row per record. Errors are logged, not thrown, so the path is returned whether or not
 * the write succeeded.
 */
package com.ixviria.sticker.csv;

import android.os.Environment;
import android.util.Log;

import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GenerateCSV
{
    public String generateCSVFile(List<CSVData> list)
    {
        String path = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MMM_yyyy");
        try
        {
            String date=simpleDateFormat.format(new Date());
            // The name follows the pattern dd_MMM_yyyy, so every run on the same day targets the
            // same file and overwrites the earlier report for that day.
            path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/stickerapp/"+date+".csv";

            //Create file if not exists
            File file = new File(path);
            boolean exists = file.exists();

            if (!exists)
            {
                file.createNewFile();
            }

            // Emptying the file first matters because the writer below appends; without it, a
            // second run on the same day would add rows under the old ones.
            removeContentCSV(path);

            // Append mode is safe only because the file was emptied just before.
            CsvWriter wr=new CsvWriter(new FileWriter(path, true), ',');
            wr.write("SNo.");
            wr.write("Tripsheet_Date");
            wr.write("From_City");
            wr.write("Tripsheet_No");
            wr.write("Doc_No");
            wr.write("Lrno");
            wr.write("Carton_No");
            wr.write("Safe_Sticker");
            wr.write("Print_Status");
            wr.write("Reprint_Status");
            wr.endRecord();

            // Serial numbers start at 1 and rise only after a row is written in full, so a row
            // that fails mid-write leaves its number for the next record.
            int count = 1;
            for (CSVData data : list)
            {
                try
                {
                    wr.write(count+"");
                    wr.write(data.getTripSheetDate());
                    wr.write(data.getFromCity());
                    wr.write(data.getTripSheetNo());
                    wr.write(data.getDocNo());
                    wr.write(data.getLrno());
                    wr.write(data.getCartOnNo());
                    wr.write(data.getSafesticker());
                    wr.write(data.getIsprint());
                    wr.write(data.getIsreprint());
                    wr.endRecord();
                    count++;
                }
                catch (IOException e)
                {
                    // A failure on one row is logged and the loop goes on with the next record.
                    Log.i("error", e.toString());
                }
            }
            // Closing flushes the buffered rows to the file; rows still in the buffer are not on
            // disk until this runs.
            wr.close();
        }
        catch (Exception e)
        {
            Log.i("error", e.toString());
        }
        return path;
    }

    /**
     * Opening a PrintWriter on the file truncates it to zero length, and closing it leaves the
     * file empty; errors are printed, not passed on.
     */
    public static void removeContentCSV(String filePath)
    {
        try
        {
            File file = new File(filePath);
            PrintWriter printWriter = new PrintWriter(file);

            printWriter.print("");
            printWriter.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println(e.toString());
        }
    }

}
