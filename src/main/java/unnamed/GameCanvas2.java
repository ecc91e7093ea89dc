package unnamed;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends MenuScreen
{
	public static int state = 1;
	private byte hatchFlag;
	private byte escapeFlag;
	private byte evolveFlag;
	public Turn attacker;
	public String caption;
	public short baseValue;
	private boolean battleEnded;
	public StringBuffer evolveNames[];
	public Image sprites[];
	public byte animFrames[][];
	public short animOffsets[][];
	public Turn currentTurn;
	private Image panelImage;
	public short scrollOffset;
	public byte slotStates[];
	private Image iconImages[];
	public byte mapData[][];
	private short mapOffsets[][];
	public byte cursorIndex;
	public Turn nextTurn;
	public short scrollY;
	public byte itemCounts[];
	private Image effectImages[];
	public byte itemTable[][];
	public byte itemIndex;
	public Turn lastTurn;
	public short timer;
	public byte skillLevels[];
	private Image petImages[];
	public byte skillTable[][];
	public short energy;
	public byte eggSlots[];
	public byte growthTable[][];
	public byte actionType;
	public short frameTimer;
	public byte questFlags[];
	public byte selectedType;
	public byte ownedCounts[];
	private StringBuffer nameBuffers[];
	public byte hatchSlots[];
	private StringBuffer descBuffers[];
	private byte dropTable[][];
	public byte subState;
	private StringBuffer skillNames[];
	private byte skillData[][];
	private StringBuffer itemNames[];
	private StringBuffer itemDescs[];
	private byte categoryLists[][];
	public byte lineCount;
	private StringBuffer mapNames[];
	private byte menuTable[][];
	private StringBuffer npcNames[];
	public byte npcIndex;
	private StringBuffer questNames[];
	private byte questData[][];
	public byte questIndex;
	private StringBuffer hintTexts[];
	private byte shopData[][];
	public byte shopIndex;
	private byte rewardTable[][];
	public byte previewType;
	private byte evolveTable[][];
	public byte bufferByte;
	public byte animPhase = 0;
	public int gold = 1000;
	public int badges = 10;
	public byte direction = 1;
	public byte menuSel = 0;
	public byte cursor = -1;
	public byte battleMode = 0;
	private byte turnOrder = 0;
	public byte confirmFlag = 0;
	public byte cancelFlag = 0;
	private byte maxSlots = 8;
	private byte categoryOffset = 0;
	private byte curveTable[][] = {
		{
			15, 14, 10, 6, 3, 1
		}, {
			23, 23, 22, 21, 20, 18
		}, {
			15, 18, 20, 21, 22, 23
		}, {
			0, 0, 1, 5, 9, 12
		}, {
			0, 1, 3, 6, 11, 14
		}, {
			15, 18, 20, 21, 22, 23
		}, {
			23, 23, 22, 21, 20, 18
		}, {
			15, 14, 10, 6, 3, 1
		}
	};
	private int frameIndex = 0;
	private int pageIndex = 0;
	public int hatchCount = 0;
	private byte blinkCounter = 0;
	private byte bannerSizes[] = {
		100, 120
	};
	public byte shakeOffsets[] = {
		-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1
	};
	private byte cyclePairs[][] = {
		{
			2, 3
		}, {
			3, 4
		}, {
			4, 0
		}, {
			0, 1
		}, {
			1, 2
		}
	};
	private int gridIndex = 0;
	public byte defaultDir = -2;
	public int evolveCount = 0;
	public int itemValue = 0;
	public Summon actors[] = new Summon[2];
	public Summon battleSprites[] = new Summon[6];
	private short frameStarts[] = new short[6];
	private short frameTicks[] = new short[6];
	public byte levelByte = 0;
	private boolean activeFlags[] = {
		true, true, true, true, true
	};
	private byte animIndices[] = new byte[2];
	private byte animPhases[] = new byte[2];
	public String messages[] = {
		"K\u1ebb \u0111\u1ecbch xu\u1ea5t hi\u1ec7n, chi\u1ebfn \u0111\u1ea5u!", "Th\u1eddi \u0111i\u1ec3m th\u1eed th\u00e1ch, hu\u1ea5n luy\u1ec7n s\u01b0!", "Nhi\u1ec7t t\u00ecnh thu th\u1eadp S\u1ee7ng V\u1eadt!"
	};
	public byte tipIndex = 0;
	public byte tipTimer = 0;
	private byte skillList[] = new byte[9];
	public byte lastKey = -124;
	public MapScene mapScene;

	public GameCanvas2(GameCanvas canvas, String s)
	{
		this.canvas = canvas;
		mapScene = null;
		mapScene = new MapScene(this);
		loadImages();
		UiDrawer.getInstance().loadAssets();
		initScreen();
	}

	private void processSelection()
	{
		Input.getInstance();
		if(!Input.isBusy())
			if(cursor == -1)
			{
				Input.getInstance();
				if(Input.isFirePressed() && listSizes[listIndex] > 0)
					showSkillMenu(listIndex, cursors[0][0]);
				else
				{
					Input.getInstance();
					if(Input.isHorizontal())
					{
						Input.getInstance();
						listIndex = Input.cycle(listIndex, 0, listItems.length - 1);
						cursors[0][1] = savedScrolls[listIndex];
						cursors[0][0] = savedRows[listIndex];
					} else
					{
						Input.getInstance();
						if(Input.isBackPressed())
							if(battleMode == 9)
							{
								battleMode = 5;
								// selectedPet is set to 0 right after being assigned, so
								// cursorIndex is not kept here.
								selectedPet = cursorIndex;
								selectedPet = 0;
								resetBattle3();
							} else
							if(direction == -1)
							{
								battleMode = 1;
								initMenuItems();
								loadImage(2, skillTable[party[0].stats[0]][0], 1);
								menuTable = (byte[][])null;
							} else
							if(direction == 2)
							{
								state = -10;
								canvas.reset();
								openScreen(0);
							} else
							{
								setPhase(0);
								enterMenu(2);
								menuTable = (byte[][])null;
							}
						else
						{
							Input.getInstance();
							if(Input.isVertical())
							{
								if(listSizes[listIndex] > 0)
									Input.getInstance().scroll(cursors[0], 0, listSizes[listIndex], maxSlots);
								savedRows[listIndex] = cursors[0][0];
								savedScrolls[listIndex] = cursors[0][1];
							}
						}
					}
				}
			} else
				updateItemMenu();
	}

	private void drawStorage()
	{
		UiDrawer.getInstance();
		UiDrawer.fillPanel(114, 72, 92, 136, 0);
		drawMenu(menuItems, 137, 100, 46, 2, 0, cursor);
		UiDrawer.getInstance();
		UiDrawer.drawText("L\u01b0u tr\u1eef S\u1ee7ng V\u1eadt", 160, 74, 17, 1, 1);
		UiDrawer.getInstance().drawSoftKeys(true, true);
	}

	private void drawHatching()
	{
		if(battleMode == 16)
			drawMenu(menuItems, 103, 120 - (menuItems.length >> 1) * 20, 114, 1, 0, cursor);
		else
		{
			UiDrawer.getInstance().drawFrame();
			drawPetPreview(previewType, 1, 75, 0, 302);
			UiDrawer.getInstance();
			UiDrawer.drawText((new StringBuffer()).append(cursor + 1).append("/").append(5).toString(), 10, 73, 36, 0, 2);
			UiDrawer.getInstance();
			UiDrawer.drawText(eggAt(cursor) != -2 ? (new StringBuffer()).append((Object) evolveNames[growthTable[eggKind(cursor)][6]]).append("Tr\u1ee9ng S\u1ee7ng V\u1eadt").toString() : "V\u1ecb tr\u00ed n\u00e0y hi\u1ec7n v\u1eabn c\u00f2n tr\u1ed1ng", 77, 77, 0, 1, 0);
			if(eggAt(cursor) != -2)
			{
				// subState walks from 0/1 (egg animation) through 2..13 (twelve effect frames) and
				// then to -1, the finished state. Line 254 makes the wrap at 14 happen exactly
				// once.
				if(subState < 2 && drawAnimation(1, 1, evolveFlag, 257, 64, subState != 1, 0))
				{
					loadImage(2, skillTable[eggKind(cursor)][0], 1);
					subState = 2;
				} else
				if(subState > 1 && subState < 14)
				{
					drawEffectFrame(skillTable[eggKind(cursor)][1], 1, 257, 64, 80, 77, 15, subState - 2, 0);
					if(++subState == 14)
						subState = -1;
					evolveFlag = (byte)(skillTable[eggKind(cursor)][1] * 3);
				}
				if(subState != -1)
				{
					progressText = (new StringBuffer()).append(eggValue(cursor, 1)).append("/").append(eggValue(cursor, 3)).toString();
					UiDrawer drawer = UiDrawer.getInstance();
					Input.getInstance();
					// Scales the egg's progress into the 258-pixel bar, using its target value as
					// the full length.
					short barValue = Input.scale(eggValue(cursor, 1), 258, eggValue(cursor, 3));
					Input.getInstance();
					drawer.drawBar(20, 115, 260, barValue, Input.scale(eggValue(cursor, 1), 258, eggValue(cursor, 3)), 2);
					// Centres the progress text in the 260-pixel bar at 8 pixels per character.
					// For example, "3/10" is 32 pixels wide and starts at x = 134.
					UiDrawer.getInstance().drawNumber(progressText, 20 + (260 - progressText.length() * 8 >> 1), 121, 0, 0);
					UiDrawer.getInstance();
					UiDrawer.drawText(eggValue(cursor, 1) != eggValue(cursor, 3) ? "\u0110ang \u1ea5p tr\u1ee9ng..." : "\u1ea4p tr\u1ee9ng xong", 150, 121, 17, 3, 1);
					UiDrawer.getInstance();
					UiDrawer.drawText("T\u00e0i li\u1ec7u c\u1ea7n \u0111\u1ec3 th\u1ef1c hi\u1ec7n \u1ea5p tr\u1ee9ng", 150, 140, 17, 3, 1);
					drawMaterials(eggKind(cursor), 25, 163, 23);
				} else
				{
					// Third column takes the last entry of the first two
					String columns[] = {
						leftColumn[2].toString(), middleColumn[2].toString()
					};
					UiDrawer.getInstance();
					UiDrawer.drawLines(leftColumn, 26, 105, 0, 2, 25, 3, 0);
					UiDrawer.getInstance();
					UiDrawer.drawLines(middleColumn, 126, 105, 0, 2, 25, 3, 0);
					UiDrawer.getInstance();
					UiDrawer.drawLines(columns, 220, 105, 0, 2, 25, 3, 0);
					UiDrawer.getInstance();
					UiDrawer.drawText("\u0110\u1eb3ng c\u1ea5p: ", 96, 165, 0, 3, 1);
					drawLevel(growthTable[eggKind(cursor)][5], 142, 170, 0);
				}
				if(eggValue(cursor, 1) == eggValue(cursor, 3))
				{
					UiDrawer.getInstance();
					UiDrawer.drawText("Nh\u1ea5n n\u00fat 5 ho\u00e0n th\u00e0nh \u1ea5p tr\u1ee9ng", 20, 199, 0, 0, 0);
				}
			}
			if(subState == -2)
				UiDrawer.getInstance().drawArrows(158, 87, 152, true, true);
			UiDrawer.getInstance().drawSoftKeys(false, subState != -1);
		}
	}

	private void handleHatchInput()
	{
		Input.getInstance();
		if(!Input.isBusy())
			if(battleMode == 16)
			{
				Input.getInstance();
				if(Input.isVertical())
				{
					Input.getInstance();
					cursor = Input.cycle(cursor, 0, menuItems.length - 1);
				} else
				{
					Input.getInstance();
					if(Input.isFirePressed())
					{
						Input.getInstance();
						if(Input.matches(menuItems[cursor], "Tra x\u00e9t \u1ea5p tr\u1ee9ng"))
						{
							battleMode = 17;
							cursor = 0;
							loadImage(0, 56, 1);
							if(eggAt(cursor) == -2)
								previewType = cursor;
							else
							{
								previewType = growthTable[eggKind(cursor)][6];
								evolveFlag = (byte)(previewType + 23);
							}
						} else
						{
							Input.getInstance();
							if(Input.matches(menuItems[cursor], "L\u1ef1a ch\u1ecdn tr\u1ee9ng"))
							{
								direction = 2;
								setMode(3);
							} else
							{
								Input.getInstance();
								if(Input.matches(menuItems[cursor], "B\u1ecf"))
									closeDetail();
							}
						}
					} else
					{
						Input.getInstance();
						if(Input.isBackPressed())
							closeDetail();
					}
				}
			} else
			{
				// In the detail view, subState -2 is the idle browse state. Then left and right
				// cycle through the five egg slots and preview the selected egg's type, or the
				// slot index when the slot is empty (-2).
				if(subState == -2)
				{
					Input.getInstance();
					if(Input.isHorizontal())
					{
						Input.getInstance();
						cursor = Input.cycle(cursor, 0, 4);
						if(eggAt(cursor) == -2)
						{
							previewType = cursor;
							return;
						}
						previewType = growthTable[eggKind(cursor)][6];
						evolveFlag = (byte)(previewType + 23);
						return;
					}
				}
				Input.getInstance();
				if(Input.isFirePressed())
				{
					if(eggAt(cursor) == -2)
						return;
					// Hatching needs the progress value (index 1) to equal its target (index 3),
					// plus room in storage or the party. Materials are used up before the slot is
					// cleared.
					if(subState == -2 && eggValue(cursor, 1) == eggValue(cursor, 3))
					{
						if(storageCount == maxStorage && partyCount == maxParty)
							showMessage("S\u1ee7ng V\u1eadt \u0111\u00e3 \u0111\u1ea7y", 0);
						else
						if(checkMaterials(eggKind(cursor)) == 0)
						{
							evolveFlag = (byte)(previewType + 28);
							subState = 1;
							consumeMaterials(eggKind(cursor), 1);
							clearSlot2(eggKind(cursor));
						} else
						{
							showMessage("T\u00e0i li\u1ec7u kh\u00f4ng \u0111\u1ee7, kh\u00f4ng th\u1ec3 \u1ea5p tr\u1ee9ng", 0);
						}
					} else
					if(subState == -1)
					{
						subState = -2;
						setEggState((int)eggKind(cursor), (int)eggLevel(cursor), -2, -1);
						clearEgg(cursor);
						loadImage(0, 56, 1);
					}
				} else
				if(subState == -2)
				{
					Input.getInstance();
					if(Input.isBackPressed())
						closeDetail();
				}
			}
	}

	private void closeDetail()
	{
		state = -10;
		actors[1] = null;
		returnToScreen(1);
	}

	private void drawResult()
	{
		UiDrawer.getInstance().drawFrame();
		drawBackground(24, 25);
		UiDrawer.getInstance();
		StringBuffer buffer = (new StringBuffer()).append("T\u00ecm ra m\u1ee9c \u0111\u1ed9");
		Input.getInstance();
		// progress[102] * 1000 / 102 gives the percent of 102 entries found, in tenths for
		// formatPercent. For example, 51 gives 500.
		UiDrawer.drawText(buffer.append(Input.formatPercent(progress[102] * 1000 / 102)).append("%").toString(), 308, 25, 24, 3, 1);
		UiDrawer.getInstance();
		UiDrawer.drawText(evolveNames[categoryIndex].toString(), 28, 25, 0, 1, 2);
		UiDrawer.getInstance();
		UiDrawer.drawText((new StringBuffer()).append("Ch\u1ee7ng lo\u1ea1i \u0111o\u1ea1t \u0111\u01b0\u1ee3c ").append(progress[103]).append("/").append(100).toString(), 160, 237, 33, 3, 1);
		for(byte tab = 0; tab < 5; tab++)
			UiDrawer.getInstance().drawTab(tab + (categoryIndex != tab ? 0 : 5), ((tab + 1) * 294) / 6 + 18, 12, 6, 0);

		drawList(30, 4, 270, 24, maxSlots, actionType - 2, cursors[0]);
		UiDrawer.getInstance().drawArrows(170, 12, 124, true, true);
		UiDrawer.getInstance().drawSoftKeys(progress[selectedEntry()] != 0, true);
	}

	private void handleEvolveInput()
	{
		Input.getInstance();
		if(!Input.isBusy())
		{
			Input.getInstance();
			if(Input.isFirePressed())
			{
				if(progress[selectedEntry()] != 0)
					showEntryDetail(selectedEntry());
			} else
			{
				Input.getInstance();
				if(Input.isBackPressed())
				{
					listItems = null;
					categoryLists = (byte[][])null;
					setPhase(0);
					enterMenu(3);
				} else
				{
					Input.getInstance();
					if(Input.isHorizontal())
					{
						// Switching category rebuilds categoryOffset as the summed length of all
						// earlier category lists. Example: with lists of length 10 and 20,
						// category 2 starts at offset 30.
						Input.getInstance();
						categoryIndex = Input.cycle(categoryIndex, 0, 4);
						// Entries of the earlier categories come before this one
						categoryOffset = 0;
						if(categoryIndex > 0)
							for(byte category = 0; category < categoryIndex; category++)
								categoryOffset += categoryLists[category].length;

						actionType = (byte)categoryLists[categoryIndex].length;
						// The scroll slot is set to the new list length minus the saved row, which
						// keeps the row and scroll pair consistent with the new actionType.
						cursors[0][1] = (byte)(actionType - cursors[0][0]);
					} else
					{
						Input.getInstance();
						if(Input.isVertical())
						{
							byte row[] = cursors[0];
							Input.getInstance();
							row[1] = Input.cycle(cursors[0][1], 0, actionType - 1);
							Input.getInstance();
							// A forward step slides the list by +24 pixels and a backward step by
							// -24, matching the 24-pixel row height used in drawList.
							slideOffset = (short)(Input.isForward() ? 24 : -24);
							slideStep = 0;
							Input.getInstance();
							slideDir = (byte)(Input.isForward() ? 1 : 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Fire replaces a skill only in battleMode 13. Skill ids of 25 or below show only a message
	 * instead of being swapped. Otherwise the buffered skill overwrites whichever of stats[14] and
	 * stats[15] matches the listed one.
	 */
	private void handleSkillSwap()
	{
		Input.getInstance();
		if(Input.isFirePressed() && battleMode == 13)
		{
			if(skillList[cursors[0][0]] <= 25)
			{
				showMessage("K\u1ef9 n\u0103ng c\u00f3 th\u1ec3 thay th\u1ebf!", 0);
				return;
			}
			if(skillList[cursors[0][0]] == party[selectedPet].stats[14])
				party[selectedPet].stats[14] = bufferByte;
			else
				party[selectedPet].stats[15] = bufferByte;
			onSkillChanged(party[selectedPet]);
			return;
		}
		Input.getInstance();
		if(Input.isBackPressed())
		{
			cursors[0][1] = listIndex;
			cursors[0][0] = selectedPet;
			pageMode = 0;
			cursor = -1;
			return;
		}
		Input.getInstance();
		if(Input.isHorizontal() && battleMode != 13)
		{
			// Horizontal input toggles cursor between 0 and 1, switching panes. The row and scroll
			// reset so the new pane starts at the top.
			cursor ^= 1;
			byte row[] = cursors[0];
			cursors[0][0] = 0;
			row[1] = 0;
			return;
		}
		Input.getInstance();
		if(Input.isVertical())
		{
			skillPanelX = 160;
			if(cursor == 0)
				Input.getInstance().scroll(cursors[0], 0, skillList[8], 3);
			else
			if(battleMode == 6)
			{
				// The second pane has at most two rows, so the row toggles only when stats[17] is
				// positive.
				if(descTexts[selectedPet].stats[17] > 0)
					cursors[0][0] ^= 1;
			} else
			if(party[selectedPet].stats[17] > 0)
				cursors[0][0] ^= 1;
		}
	}

	/**
	 * Handles the confirm action on the evolve screen. checkMaterials gives the material result,
	 * and evolveRequirement overrides it whenever it returns something other than -1.
	 */
	private void activeTurn()
	{
		Input.getInstance();
		if(Input.isFirePressed() && subState == 0)
		{
			byte levelValue = party[selectedPet].stats[4];
			byte stageValue = party[selectedPet].stats[2];
			byte kind = party[selectedPet].stats[0];
			byte result = checkMaterials(kind);
			if(evolveRequirement(levelValue, stageValue) != -1)
				result = evolveRequirement(levelValue, stageValue);
			if(result == 0)
				party[selectedPet].transform(this, evolveTable[kind][1], 1);
			else
			if(result > 0)
				party[selectedPet].transform(this, evolveTable[kind][0], party[selectedPet].stats[5]);
			else
			if(result == -1)
			{
				showMessage("T\u00e0i li\u1ec7u kh\u00f4ng \u0111\u1ee7, kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a!", 0);
				cursor = 1;
			} else
			if(result == -2)
				showMessage("\u0110\u1eb3ng c\u1ea5p kh\u00f4ng \u0111\u1ea1t t\u1edbi 15 c\u1ea5p, kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a!", 0);
			else
			if(result == -3)
				showMessage("\u0110\u1eb3ng c\u1ea5p kh\u00f4ng \u0111\u1ea1t t\u1edbi 25 c\u1ea5p, kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a!", 0);
			else
				showMessage("\u0110\u1eb3ng c\u1ea5p kh\u00f4ng \u0111\u1ea1t t\u1edbi 30 c\u1ea5p, kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a!", 0);
			// Only a successful transform starts the animation and clears the slot. Progress entry
			// 34 is counted only for the positive-result branch.
			if(result > -1)
			{
				subState = 1;
				beginAction(6);
				refreshStats(party[selectedPet]);
				cursor = 0;
				clearSlot2(kind);
				if(result > 0)
					addProgress(34, 1);
			}
		} else
		{
			Input.getInstance();
			if(Input.isBackPressed())
			{
				hatchStep();
				refreshStats(party[selectedPet]);
			} else
			{
				Input.getInstance();
				if(Input.isHorizontal() && subState <= 0)
					cursor ^= 1;
			}
		}
	}

	private void hatchStep()
	{
		cursors[0][1] = listIndex;
		cursors[0][0] = selectedPet;
		pageMode = 0;
		cursor = -1;
		setColumnText("Sinh m\u1ec7nh#nN\u0103ng l\u01b0\u1ee3ng#n\u0110\u1eb3ng c\u1ea5p", 320, 0);
		setColumnText("S\u1ee9c m\u1ea1nh#nPh\u00f2ng ng\u1ef1#nNhanh nh\u1eb9n", 320, 1);
	}

	/**
	 * Moves the selected party member into storage. Storage must have room, and the party must
	 * keep a member able to battle. The reference is copied to storage before removeFromParty
	 * shifts the party array.
	 */
	private void evolveStep()
	{
		if(storageCount >= maxStorage)
		{
			showMessage("S\u1ee7ng V\u1eadt \u0111\u00e3 \u0111\u1ea7y", 0);
			return;
		}
		if(!canRemoveFromParty(cursors[0][0]))
		{
			showMessage("Ph\u1ea3i mang theo m\u1ed9t S\u1ee7ng V\u1eadt c\u00f3 th\u1ec3 tham chi\u1ebfn!", 0);
			return;
		} else
		{
			descTexts[storageCount] = party[cursors[0][0]];
			storageCount++;
			removeFromParty();
			return;
		}
	}

	/**
	 * Deletes the party member under cursors[0][0] and shifts the later members and their active
	 * flags down one slot. The slots from the old partyCount up to party.length are reset to
	 * active.
	 */
	private void removeFromParty()
	{
		for(byte slot = cursors[0][0]; slot < partyCount - 1; slot++)
		{
			party[slot] = party[slot + 1];
			activeFlags[slot] = activeFlags[slot + 1];
		}

		for(byte slot = partyCount; slot < party.length; slot++)
			activeFlags[slot] = true;

		partyCount--;
		// Keeps the cursor on a valid member when the removed one was last. Line 639 then reads
		// party[cursors[0][0]] and assumes at least one member remains, which evolveStep checks
		// through canRemoveFromParty.
		if(cursors[0][0] == partyCount)
			cursors[0][0]--;
		loadImage(2, skillTable[party[cursors[0][0]].stats[0]][0], 1);
		refreshStats(party[cursors[0][0]]);
		infoPanelX = 160;
		actionType = partyCount;
		cursor = -1;
		Input.getInstance();
		Input.clampCursor(cursors[0], actionType, maxSlots);
	}

	/**
	 * Moves the selected stored pet to the end of the party, starting as active, then takes it out
	 * of storage. When the party is full, nothing changes.
	 */
	private void addToParty()
	{
		if(partyCount < maxParty)
		{
			party[partyCount] = descTexts[cursors[0][0]];
			activeFlags[partyCount] = true;
			partyCount++;
			removeFromStorage();
		} else
		{
			showMessage("C\u00f3 th\u1ec3 mang theo S\u1ee7ng V\u1eadt \u0111\u00e3 \u0111\u1ea1t t\u1edbi h\u1ea1n m\u1ee9c cao nh\u1ea5t!", 1);
		}
	}

	/**
	 * Deletes the storage entry under cursors[0][0] by shifting later entries down one place. The
	 * last slot keeps a stale reference until it is overwritten, but storageCount marks it unused.
	 */
	private void removeFromStorage()
	{
		for(byte slot = cursors[0][0]; slot < storageCount - 1; slot++)
			descTexts[slot] = descTexts[slot + 1];

		storageCount--;
		actionType = storageCount;
		// After removing the last entry the cursor would point past the end, so it steps back one.
		// With storage emptied it becomes -1, and the image and stats reload below is skipped
		// because actionType is 0.
		if(cursors[0][0] == storageCount)
			cursors[0][0]--;
		if(actionType > 0)
		{
			loadImage(2, skillTable[descTexts[cursors[0][0]].stats[0]][0], 1);
			refreshStats(descTexts[cursors[0][0]]);
		}
		infoPanelX = 160;
		cursor = -1;
		Input.getInstance();
		Input.clampCursor(cursors[0], actionType, maxSlots);
	}

	private void resetHatch()
	{
		// Puts the screen back to its initial substate and cursor, then asks for a garbage
		// collection before moving to state -11.
		subState = 0;
		cursor = -1;
		System.gc();
		state = -11;
	}
}
