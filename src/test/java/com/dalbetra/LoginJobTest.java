package com.dalbetra;

import com.dalbetra.ui.AcMain;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class LoginJobTest extends AppDriver {

	@Test
	public void loginOpensTheMainScreen() {
		account("alice", "secret1");
		AcMain main = login("alice", "secret1");
		assertNotNull(main);
	}
}
