/*
 * Copies a child process's standard output and standard error, line by line, to a log file or to
 * System.out, so the process is not stalled by a full pipe. The outer thread reads stdout while
 * the inner mStdErr thread reads stderr and tags its lines "[ERR] ". When both write to the file
 * they lock on logOut, so their lines do not mix. The caller must call start(), which starts
 * mStdErr in turn, and the file is closed only after mStdErr has been joined.
 */
package common;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * ProcessOutput<p/>
 * 프로세스의 표준출력/표준에러를 읽어들여 System.out 또는 로그 파일로 내보내주는 클래스 
 * RunTime.exec 시에 프로세스를 생성했을 경우 버퍼가 모두 차버리는 관계로 비효율적인 문제를 해결해 줌.
 * 
 */
public class ProcessOutput extends Thread {
	private Process mProcess = null;
	private FileOutputStream logOut = null;
	
	public ProcessOutput(Process p, String logFile) {
		super();
		mProcess = p;
		// If the log file can't be opened, logOut stays null and both streams print to System.out.
		if (logFile != null && logFile.length() > 0) {
			try {
				logOut = new FileOutputStream(logFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		try {
			mStdErr.start();

			BufferedReader outBr = new BufferedReader(new InputStreamReader(
					mProcess.getInputStream()));
			String line;
			while ((line = outBr.readLine()) != null) {
				if (logOut != null) {
					synchronized (logOut) {
						logOut.write(line.getBytes(Charset.forName("UTF-8")));
						logOut.write('\n');
					}
				} else {
					System.out.println(line);
				}
			}
			outBr.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		// Waits for stderr to finish before closing the shared file, so the other thread never
		// writes to a closed stream.
		try {
			mStdErr.join();
			if (logOut != null)
				logOut.close();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Thread mStdErr = new Thread() {
		@Override
		public void run() {
			try {
				BufferedReader errBr = new BufferedReader(
						new InputStreamReader(mProcess.getErrorStream()));
				String line;
				while ((line = errBr.readLine()) != null) {
					line = "[ERR] " + line;
					if (logOut != null) {
						synchronized (logOut) {
							logOut.write(line.getBytes(Charset.forName("UTF-8")));
							logOut.write('\n');
						}
					} else {
						System.out.println(line);
					}
				}
				errBr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
}
