INSERT OR IGNORE INTO Author (MJAN, Name, Biography) VALUES (1, 'Author A', 'Biography of Author A.');
INSERT OR IGNORE INTO Author (MJAN, Name, Biography) VALUES (2, 'Author B', 'Biography of Author B.');
INSERT OR IGNORE INTO Author (MJAN, Name, Biography) VALUES (3, 'Author C', 'Biography of Author C.');
